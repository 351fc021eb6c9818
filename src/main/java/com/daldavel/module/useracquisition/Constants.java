/*
 * Holds fixed settings for the user-acquisition module: the log tag, a version string, the
 * required Android permission, a network timeout and the gateway addresses. Each gateway address
 * is produced during class initialization by passing an encoded string to the ModuleManager
 * singleton, so the first read of any Gateway field runs those calls. The TARGET and PROMOTION
 * aliases choose which environment is used.
 */
package com.daldavel.module.useracquisition;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.VersionEx;

public interface Constants {
    // Plugin info
    public static final String TAG      = "UserAcquisition";
    public static final int VERSION_MAJOR   = 1;
    public static final int VERSION_MINOR   = 2;
    public static final int VERSION_BUILD   = 0;
    public static final int REVISION    = 0;
    public static final String STATUS       = null;
    /**
     * Built once at initialization from the three version numbers, the revision and a null STATUS,
     * so the text depends on how VersionEx renders a missing status.
     */
    public static final String Version = new VersionEx(VERSION_MAJOR,VERSION_MINOR,VERSION_BUILD,STATUS, REVISION).toString();

    public static final String[] PERMISSION = new String[] {
        "android.permission.INTERNET"
    };

    public interface Network {
        public static final int TIMEOUT = 15000;
        public interface Gateway {
            public static final String GATEWAY_LIVE_SERVER =
                    ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f70726f6d6f74696f6e2e7170796f752e636e2f75612f");
            public static final String GATEWAY_STAGING_SERVER =
                    ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f746573742d70726f6d6f74696f6e2e7170796f752e636e2f75612f");
            public static final String GATEWAY_SANDBOX_SERVER =
                    ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f73616e64626f782d70726f6d6f74696f6e2e7170796f752e636e2f75612f");
            public static final String GATEWAY_DEV_SERVER =
                    ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f6465762d70726f6d6f74696f6e2e7170796f752e636e2f75612f");

            /**
             * Environment switch for the base gateway: point this alias at one of the four
             * addresses above; it is set to live.
             */
            public static final String GATEWAY_TARGET_SERVER = GATEWAY_LIVE_SERVER;

            public static final String GATEWAY_LIVE_SERVER_PROMOTION = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f70726f6d6f74696f6e2e7170796f752e636e");
            public static final String GATEWAY_STAGING_SERVER_PROMOTION = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f746573742d70726f6d6f74696f6e2e7170796f752e636e");
            public static final String GATEWAY_SANDBOX_SERVER_PROMOTION = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f73616e64626f782d70726f6d6f74696f6e2e7170796f752e636e");
            public static final String GATEWAY_DEV_SERVER_PROMOTION = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f6465762d70726f6d6f74696f6e2e7170796f752e636e");
            /**
             * Separate environment switch for the promotion host, so it can differ from
             * GATEWAY_TARGET_SERVER; it is also set to live.
             */
            public static final String GATEWAY_PROMOTION_SERVER = GATEWAY_LIVE_SERVER_PROMOTION;
            /**
             * Goes through the same decoding call as the hosts, so it is also resolved during
             * class initialization.
             */
            public static final String SUBPATH_API_INIT = ModuleManager.getInstance().getUrlFromEncoding("2f6170692f696e6974");

            /**
             * Each constant carries a short lowercase key that callers read through getValue().
             */
            public enum REQUEST_NETWORK_API {
                REQUEST_USER("user"),
                REQUEST_COMPANION("companion")
                ;

                private String value;
                private REQUEST_NETWORK_API(String value) {
                    setValue(value);
                }
                public String getValue() {
                    return value;
                }
                /**
                 * Private and called only from the constructor, so each constant's value cannot
                 * change after creation.
                 */
                private void setValue(String value) {
                    this.value = value;
                }
            };
        }
    }
}
