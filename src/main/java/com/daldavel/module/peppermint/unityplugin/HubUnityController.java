/*
 * Exposes Peppermint operations to Unity as methods that return an int. InitializeEx must run
 * first: it creates the one Peppermint instance that every other method checks, and until then
 * each of them returns -16 without calling Peppermint. Methods that take a game object name and a
 * callback name wrap them in a HubUnityCallback, so results reach Unity later as JSON messages.
 * The int each method returns is whatever the Peppermint call returns, apart from the local
 * defaults.
 */
package com.daldavel.module.peppermint.unityplugin;

import android.app.Activity;

import com.daldavel.peppermint.Peppermint;

import org.json.JSONException;
import org.json.JSONObject;

public class HubUnityController {
    /**
     * Activity handed to Peppermint when it is first created; nothing else here uses it.
     */
    private Activity mainActivity = null;
    /**
     * Null until InitializeEx runs and never reset here, so initialization happens at most once
     * per controller.
     */
    private Peppermint peppermint = null;

    public HubUnityController(Activity activity) {
        this.mainActivity = activity;
    }

    /**
     * Returns null before InitializeEx has run.
     */
    public Peppermint getPeppermint() {
        return this.peppermint;
    }

    /**
     * Creates Peppermint only on the first call and returns its initializeEx result; any later
     * call skips initialization and returns 0, ignoring the new clientId and useVersion.
     */
    public int InitializeEx(final String clientId, final int useVersion) {
        if (null == peppermint) {
            peppermint = new Peppermint(mainActivity);
            return peppermint.initializeEx(clientId, useVersion);
        }
        return 0;
    }

    public int Auth(final String gameObjectName, final String callbackName) {
        // -16 is kept when InitializeEx has not run; every method below uses the same default.
        int result = -16;

        if(null != peppermint) {
            result = peppermint.auth(new HubUnityCallback(gameObjectName, callbackName));
        }
        return result;
    }

    public int Logout(final String gameObjectName, final String callbackName) {
        int result = -16;

        if(null != peppermint) {
            result = peppermint.logout(new HubUnityCallback(gameObjectName, callbackName));
        }

        return result;
    }

    public int GuestAcquireUid(final String gameObjectName, final String callbackName) {
        int result = -16;

        if(null != peppermint) {
            result = peppermint.guestAcquireUid(new HubUnityCallback(gameObjectName, callbackName));
        }

        return result;
    }

    /**
     * guestInfo and userInfo are passed through as strings without being parsed here.
     */
    public int GuestBind(final String guestInfo, final String userInfo, final String gameObjectName, final String callbackName) {
        int result = -16;

        if(null != peppermint) {
            result = peppermint.guestBind(guestInfo, userInfo, new HubUnityCallback(gameObjectName, callbackName));
        }

        return result;
    }

    public int ShowDialog(final String dialogType, final String gameObjectName, final String callbackName) {
        int result = -16;

        if(null != peppermint) {
            result = peppermint.showDialog(dialogType, new HubUnityCallback(gameObjectName, callbackName));
        }
        return result;
    }

    public int ShowDialogForChatbot(final String dialogType, final String gameObjectName, final String callbackName) {
        int result = -16;

        if(null != peppermint) {
            result = peppermint.showDialogForChatbot(dialogType, new HubUnityCallback(gameObjectName, callbackName));
        }
        return result;
    }

    /**
     * A null or empty parameter becomes an empty JSON object, so "" sends {}; any other text must
     * parse as a JSON object.
     */
    public int AsyncRequest(final String requestPath, final String parameter, final String gameObjectName, final String callbackName) {
        int result = -16;

        if(null != peppermint) {
            try {
                JSONObject param = null;
                if (null == parameter || parameter.length() == 0) {
                    param = new JSONObject();
                } else {
                    param = new JSONObject(parameter);
                }
                result = peppermint.asyncRequest(requestPath, param, new HubUnityCallback(gameObjectName,callbackName));
            } catch(JSONException e) {
                result = 1201;
            }
        }
        return result;
    }

    /**
     * Handles the parameter and returns 1201 the same way as AsyncRequest, with service and method
     * passed through unchanged.
     */
    public int SocialRequest(final String service, final String method, final String parameter, final String gameObjectName, final String callbackName) {
        int result = -16;

        if(null != peppermint) {
            try {
                JSONObject param = null;
                if (null == parameter || parameter.length() == 0) {
                    param = new JSONObject();
                } else {
                    param = new JSONObject(parameter);
                }
                result = peppermint.socialRequest(service, method, param, new HubUnityCallback(gameObjectName,callbackName));
            } catch(JSONException e) {
                result = 1201;
            }
        }
        return result;
    }

    /**
     * Same JSON conversion as AsyncRequest, applied to the auth parameters, with 1201 on a
     * JSONException.
     */
    public int AuthWithParam(final String param, final String gameObjectName, final String callbackName) {
        int result = -16;

        if(null != peppermint) {
            try {
                JSONObject jsonParam = null;
                if (null == param || param.length() == 0) {
                    jsonParam = new JSONObject();
                } else {
                    jsonParam = new JSONObject(param);
                }
                result = peppermint.authWithParam(jsonParam, new HubUnityCallback(gameObjectName,callbackName));
            } catch(JSONException e) {
                result = 1201;
            }
        }
        return result;
    }

    /**
     * Setting methods without a callback return Peppermint's status directly, or -16 before
     * initialization.
     */
    public int SetAuthDialogClear() {
        int result = -16;

        if(null != peppermint) {
            result = peppermint.setAuthDialogClear();
        }
        return result;
    }

    public int SetPgsAutoLogin() {
        int result = -16;

        if(null != peppermint) {
            result = peppermint.setPGSAutoLogin();
        }
        return result;
    }

    /**
     * Calls setPGSAutoLoginWithCB, passing a callback that carries the result back to Unity.
     */
    public int SetPgsAuthLoginWithCB(final String gameObjectName, final String callbackName) {
        int result = -16;

        if(null != peppermint) {
            result = peppermint.setPGSAutoLoginWithCB(new HubUnityCallback(gameObjectName, callbackName));
        }
        return result;
    }

    public int AuthByPgs(final String gameObjectName, final String callbackName) {
        int result = -16;

        if(null != peppermint) {
            result = peppermint.authByPGS(new HubUnityCallback(gameObjectName, callbackName));
        }
        return result;
    }

    /**
     * Returns Peppermint's availability result as is, or -16 before initialization.
     */
    public int IsPgsAvailable() {
        int result = -16;

        if(null != peppermint) {
            result = peppermint.isPGSAvailable();
        }
        return result;
    }

    /**
     * The userDelete result reaches Unity through the callback, in the same way as Auth and
     * Logout.
     */
    public int UserDelete(final String gameObjectName, final String callbackName) {
        int result = -16;

        if(null != peppermint) {
            result = peppermint.userDelete(new HubUnityCallback(gameObjectName, callbackName));
        }
        return result;
    }
}
