/*
 * Connects the game's native engine to Android through static methods on one shared instance. It
 * covers device and locale facts, per-version data folders, asset copying, AES and Base64 helpers,
 * web views and dialogs, share links, ringtone and wallpaper checks, analytics and background
 * network work. setActivity must run first, because almost every method reaches the platform
 * through the static activity field it stores. The native methods declared here carry results back
 * to the engine, such as the saved version, a closed purchase view or the chosen guest account.
 * Work that touches views is posted to the UI thread, while requests, downloads and coupons run on
 * a pool or on new threads; the synchronized static methods all share the class lock, so they
 * never run at the same time.
 */
package com.daldavel.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.daldavel.tinyfarm.RewardedVideo;
import com.daldavel.tinyfarm.SingularManager;
import com.daldavel.tinyfarm.UserDefined;
import com.daldavel.tinyfarm.kakaolink.KakaoLink;
import com.daldavel.tinyfarm.network.GetFiles;
import com.daldavel.tinyfarm.network.GlobalVariables;
import com.daldavel.tinyfarm.network.ServerPost;
import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.IntroMovieActivity;
import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.MainActivity;
import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.MyAlertDialog;
import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.R;
import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.RuntimePermissions;
import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.googleSplashActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class WrapperUserDefined {
    /**
     * Set only by setActivity, and dereferenced by nearly every static helper below, so those
     * helpers fail with a NullPointerException if they are called before it is set.
     */
    private static MainActivity activity = null;
    /**
     * Fixed absolute path that checkInstalledRingTone and getRingTonePickerIntent look up in the
     * media store by its DATA column.
     */
    private static final String ringFilePath = "/sdcard/Daldavel/TinyFarm_MusicBell.ogg";
    /**
     * Gates the debug log lines in the version checks; its value is read from MainActivity's own
     * singleton, not from the activity passed to setActivity.
     */
    private static boolean debuggable = false;
    private static final String TAG = "WrapperUserDefined";
    /**
     * Written by setEncrpytKey and read through getAESKey; null until setEncrpytKey has been
     * called.
     */
    private static String AES_KEY;
    /**
     * These shared statics carry dialog text to the activity. A later showClientUpdateMsg or
     * DrawReviewMsg call overwrites an earlier one's values before its dialog may have been built.
     */
    public static String dialogTitle = null;
    public static String cancelMsg = null;
    public static String dialogText = null;
    public static String update_URL = null;
    public static String review_URL = null;
    public static String price = null;
    /**
     * Keeps the most recent purchase view referenced while it is open; each launchLebiPurchaseView
     * call replaces it.
     */
    public static PostWebView postWebView = null;

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach the instance methods.
     */
    private static WrapperUserDefined wrapperUserDefined = new WrapperUserDefined();

    private static String mediaPath;

    private WrapperUserDefined() {

    }

    public static WrapperUserDefined getInstance() {
        return wrapperUserDefined;
    }

    /**
     * Stores the activity in a static field, so it outlives this call and is shared by every
     * static helper until the next setActivity.
     */
    public void setActivity(MainActivity activity) {
        WrapperUserDefined.activity = activity;
        debuggable = MainActivity.getInstance().getAppIsDebuggable();
    }

    /**
     * Makes sure the folder <game path>/<versionName> exists. It returns false when it had to
     * create the folder and true when the folder was already there, so the first call for a new
     * version reports false and every later call reports true. mkdir creates only the last level,
     * so the game path itself must already exist.
     */
    public static boolean DirectoryExist() {
        boolean bRet;

        File file = new File(getGameFilePath() + "/" + getBundleVersion());

        if (!file.exists()) {
            file.mkdir();
            bRet = false;
        } else {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Returns free bytes on external storage as a double: for example, 1000 available blocks of
     * 4096 bytes give 4,096,000. On API 18 and later the long getters are used, so large volumes
     * do not overflow an int.
     */
    public static double getFreeSpaceAvailable() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        double space = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            space = (double)stat.getAvailableBlocksLong() * (double)stat.getBlockSizeLong();
        } else {
            space = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
        }

        return space;
    }

    public static byte[] getVariousInformation() {
        // Malformed or unmappable characters are dropped instead of raising an error. If anything
        // below fails, the zero-capacity buffer stays in place and an empty array is returned.
        CharsetEncoder encoder = Charset.forName("UTF-8").newEncoder().onMalformedInput(CodingErrorAction.IGNORE).onUnmappableCharacter(CodingErrorAction.IGNORE);
        ByteBuffer inByteBuf = ByteBuffer.allocate(0);

        try {
            Locale locale;
            JSONObject jsInfo = new JSONObject();
            // Uses the first configured locale on API 24 and later, and the single legacy locale
            // field before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = activity.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = activity.getResources().getConfiguration().locale;
            }

            jsInfo.put("MacAddr", WrapperJinterface.getMacAddressEx());
            jsInfo.put("Device", WrapperJinterface.GetModel());
            jsInfo.put("DeviceVersion", WrapperJinterface.GetSystemversion());
            jsInfo.put("DeviceInfo", Build.MANUFACTURER.concat("-").concat(Build.MODEL));
            jsInfo.put("OSversion", Build.VERSION.RELEASE);
            // Country and language codes are upper-cased, so "us" becomes "US" and "en" becomes
            // "EN".
            jsInfo.put("Country", locale.getCountry().toUpperCase());
            jsInfo.put("Lang", locale.getLanguage().toUpperCase());
            inByteBuf = encoder.encode(CharBuffer.wrap(jsInfo.toString().toCharArray()));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CharacterCodingException e) {
            e.printStackTrace();
        }

        // The encoder's buffer is usually larger than what it holds, so only up to its limit is returned.
        return Arrays.copyOf(inByteBuf.array(), inByteBuf.limit());
    }

    /**
     * Three worker threads are shared by every Request_C call; further requests wait in the pool's
     * queue until a thread is free.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Wraps the request in a ServerPost and returns at once; the post itself runs later on one of
     * the pool threads.
     */
    public static void Request_C(int param, String url, String message, String guestID) {
        ServerPost worker = new ServerPost(param, url, message, guestID);
        executor.execute(worker);
    }

    public synchronized static String getAESKey() {
        return AES_KEY;
    }

    /**
     * Encodes the string's bytes in the platform default charset as Base64 with no line breaks.
     */
    public synchronized static String encodeBase64(String data) {
        byte[] encodeBytes = null;
        try {
            encodeBytes = Base64.encode(data.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(encodeBytes);
    }

    /**
     * Asks for a garbage collection before decoding. The input must be Base64 text, and the
     * decoded bytes are read back in the platform default charset.
     */
    public synchronized static String decodeBase64(byte[] decodeBytes) {
        callGarbageCollector();
        byte[] base64 = Base64.decode(decodeBytes, Base64.NO_WRAP);
        String str = null;
        try {
            str = new String(base64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Uses AES in CBC mode with PKCS7 padding and a fixed IV, so the same key and text always give
     * the same output. The key's byte length of 16, 24 or 32 selects the AES size, and any other
     * length throws. Output grows to the next multiple of 16 and gains a full block when the input
     * is already aligned: 20 bytes give 32, and 16 bytes also give 32.
     */
    public synchronized static byte[] encrypt(String key, String cleartext) throws Exception {
        byte[] iv = new byte[] { 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0 };
        IvParameterSpec ivParameterSpec= new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

        SecretKeySpec keyspec = new  SecretKeySpec(key.getBytes(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivParameterSpec);
        byte[] result = cipher.doFinal(cleartext.getBytes());
        return result;
    }

    /**
     * Uses the same cipher setup as the String overload, so the output of either overload can be
     * reversed by decrypt.
     */
    public synchronized static byte[] encrypt(String key, byte[] cleartext) throws Exception {
        byte[] iv = new byte[] { 0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0 };
        IvParameterSpec ivParameterSpec= new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecretKeySpec keyspec = new  SecretKeySpec(key.getBytes(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivParameterSpec);
        byte[] result = cipher.doFinal(cleartext);
        return result;
    }

    /**
     * Reverses encrypt with the same key and IV. A wrong key or corrupted data usually surfaces as
     * a padding exception, which is passed on to the caller.
     */
    public synchronized static byte[] decrypt(String key, byte[] cleartext) throws Exception {
        byte[] iv = new byte[]{0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0};
        IvParameterSpec ivParameterSpec= new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecretKeySpec keyspec = new  SecretKeySpec(key.getBytes(), "AES");
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivParameterSpec);
        byte[] result = cipher.doFinal(cleartext);
        return result;
    }

    /**
     * Encrypts, then Base64-encodes without wrapping. Any failure is logged and null is returned;
     * the finally block only clears the local reference.
     */
    public synchronized static String AESBase64Encoding(String key, String cleartext) {
        byte[] encodeByteBefore = null;
        try {
            encodeByteBefore = encrypt(key, cleartext);
            byte[] encodeByteAfter = Base64.encode(encodeByteBefore, Base64.NO_WRAP);
            return new String(encodeByteAfter);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            encodeByteBefore = null;
        }
        return null;
    }

    /**
     * Byte variant of the method above. On success it returns the Base64 ciphertext behind a
     * length header, and on any encryption failure it returns null.
     */
    public synchronized static byte[] AESBase64Encoding(String key, byte[] cleartext) {
        byte[] encodeByteBefore = null;
        try {
            encodeByteBefore = encrypt(key, cleartext);
            encodeByteBefore = Base64.encode(encodeByteBefore, Base64.NO_WRAP);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }

        // 4-byte big-endian length prefix followed by the Base64 data
        byte[] encodeByteAfter = new byte[encodeByteBefore.length+4];
        // For example, 20 cleartext bytes encrypt to 32, which become 44 Base64 bytes, so the
        // header is 0,0,0,44 and the result is 48 bytes long.
        encodeByteAfter[0] = (byte)((encodeByteBefore.length>>24)&0xFF);
        encodeByteAfter[1] = (byte)((encodeByteBefore.length>>16)&0xFF);
        encodeByteAfter[2] = (byte)((encodeByteBefore.length>>8)&0xFF);
        encodeByteAfter[3] = (byte)(encodeByteBefore.length&0xFF);

        // Copies the Base64 bytes after the header, offset by its four bytes.
        for(int i = 4; i < encodeByteAfter.length; i++) {
            encodeByteAfter[i] = encodeByteBefore[i-4];
        }
        encodeByteBefore = null;
        return encodeByteAfter;
    }

    /**
     * Reverses the String form of AESBase64Encoding. Base64.decode runs outside the try, so
     * invalid Base64 throws IllegalArgumentException to the caller, while decryption failures are
     * logged and give null.
     */
    public synchronized static String AESBase64Decoding(String key, String cleartext) {
        byte[] decodedBase64 = null;
        String result = null;
        decodedBase64 = Base64.decode(cleartext.getBytes(), Base64.NO_WRAP);
        try {
            result = new String(decrypt(key, decodedBase64));
        } catch (Exception e) {
            e.printStackTrace();
        }
        decodedBase64 = null;
        return result;
    }

    /**
     * Expects bare Base64 bytes and strips no length header, so output of the byte
     * AESBase64Encoding must lose its first four bytes before it is passed here.
     */
    public synchronized static String AESBase64DecodingByte(String key, byte[] cleartext) {
        byte[] decodedBase64 = null;
        String result = null;
        decodedBase64 = Base64.decode(cleartext, Base64.NO_WRAP);
        try {
            result = new String(decrypt(key, decodedBase64));
        } catch (Exception e) {
            e.printStackTrace();
        }
        decodedBase64 = null;
        return result;
    }

    /**
     * Starts IntroMovieActivity; NEW_TASK is added because the intent is built on the base context
     * rather than the activity itself.
     */
    public static void playMovie() {
        Intent intent = new Intent(activity.getBaseContext(), IntroMovieActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void playGoogleSplash() {
        Intent intent = new Intent(activity.getBaseContext(), googleSplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, which on Android 8 and later differs per app signing key
     * and per user.
     */
    public static String getDeviceIdentifier() {
        String androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }

    /**
     * Returns the manifest versionName, or null if the package lookup fails. Many paths here use
     * this value as a folder name, so a null there becomes the text "null".
     */
    public synchronized static String getBundleVersion() {
        String version = null;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; it leaves both streams open, and the callers'
     * try-with-resources blocks close them.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    // The descriptor that openFd opens is closed once its length is read.
    private static long getAssetLength(AssetManager assetManager, String path) throws IOException {
        try (AssetFileDescriptor afd = assetManager.openFd(path)) {
            return afd.getLength();
        }
    }

    /**
     * Copies every asset under "sound" into a "sound" folder in the external files directory, or
     * in internal storage when external storage is not mounted. Only missing files, or files whose
     * size differs from the asset, are copied again; afterwards the folder path with a trailing
     * slash is kept in mediaPath.
     */
    public void copyFmodAsset() {
        AssetManager assetManager = activity.getAssets();

        String[] files = null;
        try {
            files = assetManager.list("sound");
        } catch (IOException e) {
            Log.e("ERROR", e.getMessage());
        }

        File outputDir = null;

        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File extFile = activity.getExternalFilesDir(null);
            outputDir = new File(extFile.getPath() + "/" + "sound");
        } else {
            File filesDir = activity.getFilesDir();
            outputDir = new File(filesDir.getPath() + "/" + "sound");
        }

        if(!outputDir.exists()) {
            outputDir.mkdirs();
        }
        for(int i = 0; i < files.length; i++) {
            // The target name drops the last four characters of the asset name, so "a.bin" becomes
            // "a".
            File outFile = new File(outputDir, files[i].substring(0, files[i].length() - 4));
            try {
                // A size mismatch triggers a fresh copy. If openFd throws, as it does for
                // compressed assets, the catch below logs the error and skips this file.
                if (!outFile.exists() || outFile.length() != getAssetLength(assetManager, "sound/" + files[i])) {
                    try (InputStream in = assetManager.open("sound/" + files[i], AssetManager.ACCESS_UNKNOWN);
                         OutputStream out = new FileOutputStream(outFile)) {
                        copyFile(in, out);
                        out.flush();
                    }
                }
            }
            catch(Exception e) {
                e.getMessage();
                Log.e("ERROR", "Copy ERROR");
            }
        }
        // Set only after the loop, so mediaPath stays unset until one full copy pass has finished.
        mediaPath = outputDir.getPath();
        mediaPath += "/";
    }

    /**
     * Uses the app's external files directory when external storage is mounted, and internal files
     * otherwise; every versioned folder and log file here is rooted at this path.
     */
    public static String getGameFilePath() {
        String fileDir = null;

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fileDir = activity.getExternalFilesDir(null).getPath();
        } else {
            fileDir = activity.getFilesDir().getPath();
        }
        return fileDir;
    }
    /**
     * Copies the .fsb and .fev game assets into the current version folder, but only while the
     * marker file is missing from it. It always returns <game path>/<version>/, whether or not
     * anything was copied. The folder is not created here, so DirectoryExist must have run first
     * or every copy will fail and be logged.
     */
    public static String getMediaPath() {
        String fileDir = getGameFilePath();

        File testfsb = new File(getGameFilePath() + "/" + getBundleVersion() + "/GMATE0607.fev");
        if(!testfsb.exists()) {
            AssetManager assetManager = activity.getAssets();

            String files[] = null;
            try {
                files = assetManager.list(WrapperData.GAME_ASSETS_PATH);

                for(int i = 0; i < files.length; i++) {
                    // contains is used, so a name holding ".fsb" or ".fev" anywhere matches, not
                    // only at the end.
                    if (files[i].contains(".fsb") || files[i].contains(".fev")) {
                        File outFile = new File(getGameFilePath() + "/" + getBundleVersion(), files[i].substring(0, files[i].length() - 4));
                        // A file that fails to copy is skipped, and the others are still copied.
                        try {
                            if (!outFile.exists() || outFile.length() != getAssetLength(assetManager, WrapperData.GAME_ASSETS_PATH + "/" + files[i])) {
                                try (InputStream in = assetManager.open(WrapperData.GAME_ASSETS_PATH + "/" + files[i], AssetManager.ACCESS_UNKNOWN);
                                     OutputStream out = new FileOutputStream(outFile)) {
                                    copyFile(in, out);
                                    out.flush();
                                }
                            }
                        } catch (Exception e) {
                            Log.e("ERROR", "Copy ERROR");
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                Log.e("ERROR", "Copy ERROR");
            }
        }
        return fileDir + "/" + getBundleVersion() + "/";
    }

    /**
     * Maps the default locale to one of five codes. zh_TW gives "zh-Hant". Any other zh locale,
     * such as zh_HK, gives "zh-Hans", since only the TW country selects the traditional form.
     * Every language outside the list, such as fr, falls back to "en".
     */
    public static String getDeviceLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals(Locale.US.getLanguage()))
            language = "en";
        else if (language.equals(Locale.KOREA.getLanguage()))
            language = "ko";
        else if (language.equals(Locale.JAPAN.getLanguage()))
            language = "ja";
        else if (language.equals(Locale.TRADITIONAL_CHINESE.getLanguage())
                && locale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry()))
            language = "zh-Hant";
        else if (language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage()))
            language = "zh-Hans";
        else
            language = "en";
        return language;
    }

    /**
     * Returns 0 when no update is needed. It returns 2 when the old version's folder was renamed
     * to the current version, and 1 when data must be fetched again; in that case the
     * saved-version folder is also deleted.
     */
    public static int CheckClientUpdate(String minClientVersion, String curClientVersion) {
        // 저장된 버전과 현재 버전을 구해서 비교한다.
        String currentVersion = getBundleVersion();
        String saveVersion = nativeGetSavedVersion();
        int bUpdateAvailable = 0;

        if (debuggable) {
            Log.d(TAG, "현재 버전" + currentVersion + "저장되어있는 버전" + saveVersion);
        }

        // DirectoryExist creates the current folder as a side effect, so this branch runs only on
        // the first call after versionName changes.
        if (DirectoryExist() == false) {
            if (debuggable) {
                Log.d(TAG, "현재 버전의 디렉토리가 존재안함.");
            }
            if (currentVersion.equals(saveVersion)) {
                if (debuggable) {
                    Log.d(TAG, "버전이 같다");
                }
            } else {
                if (debuggable) {
                    Log.d(TAG, "현재 버전과 저장된 버전이 다름");
                }
                File oldFolder = new File(getGameFilePath() + "/" + saveVersion);
                File newFolder = new File(getGameFilePath() + "/" + currentVersion);

                // 저장된 버전과 현재 버전이 다르면
                if (saveVersion.length() > 0 && oldFolder.exists()) {
                    if (debuggable) {
                        Log.d(TAG, "저장된 버전의 파일이 존재하냐?? (폴더 네임 변경)");
                    }
                    boolean ren = oldFolder.renameTo(newFolder);
                    if (ren) {
                        bUpdateAvailable = 2;
                        if (debuggable) {
                            Log.d(TAG, "폴더네임 변경");
                        }
                    } else {
                        if (debuggable) {
                            Log.d(TAG, "폴더네임 변경 실패");
                        }
                        bUpdateAvailable = 1;
                    }
                } else {
                    if (debuggable) {
                        Log.d(TAG, "저장된 버전의 파일이 존재하지 않는다.");
                    }
                    bUpdateAvailable = 1;
                }
            }
        } else {
            if (debuggable) {
                Log.d(TAG, "현재 버전의 디렉토리가 존재한다.");
            }
        }

        // 서버 최소 버전 Check
        String strMin = minClientVersion;
        strMin = strMin.replaceAll("\\.", "");
        String strCur = curClientVersion;
        strCur = strCur.replaceAll("\\.", "");

        int nCurVersion = Integer.parseInt(strCur);
        int nMinVersion = Integer.parseInt(strMin);
        if (nCurVersion < nMinVersion) {
            if (debuggable) {
                Log.d(TAG, "서버 버전 너무 낮음 " + strCur + " : " + strMin);
            }
            bUpdateAvailable = 1;
        }

        // The folder is removed by a shell "rm -r" started through Runtime.exec. exec returns
        // without waiting for the process, and failures to start it are ignored.
        if (bUpdateAvailable == 1) {
            File f = new File(getGameFilePath());
            File[] files = f.listFiles();

            if(files != null) {
                for (int i=0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        String fileName = file.getName();

                        if(fileName.equals(saveVersion)) {
                            String deleteCmd = "rm -r " + getGameFilePath() + "/" + fileName;
                            Runtime runtime = Runtime.getRuntime();
                            try {
                                runtime.exec(deleteCmd);
                            } catch (IOException e) {}
                        }
                    }
                }
            }
        }

        return bUpdateAvailable;
    }

    /**
     * Removes every directory whose name contains a d.dd.dd version, such as "1.23.45", unless it
     * equals the current version. It returns 1 if any removal was started. The final
     * DirectoryExist call then recreates the current version folder if it was missing.
     */
    public static char DelAdditionalDownloadData() {
        char isDownloadAvailable = 0;
        // find is used rather than matches, so the pattern may occur anywhere inside a longer
        // folder name.
        Pattern p = Pattern.compile("[0-9]\\.[0-9][0-9]\\.[0-9][0-9]");
        String currentVersion = getBundleVersion();
        Matcher m;
        File f = new File(getGameFilePath());
        File[] files = f.listFiles();

        for (int i=0; i < files.length; i++) {
            File file = files[i];
            m = p.matcher(file.getName());
            if (file.isDirectory()) {
                if(file.getName().equals(currentVersion)) {
                    if (debuggable) {
                        Log.d(TAG, "현재 버전과 동일 : " + currentVersion);
                    }
                } else if(m.find()) {
                    if (debuggable) {
                        Log.d(TAG, "이전 버전 삭제 " + file.getName());
                    }
                    String deleteCmd = "rm -r " + getGameFilePath() + "/" + file.getName();
                    Runtime runtime = Runtime.getRuntime();
                    try {
                        runtime.exec(deleteCmd);
                    } catch (IOException e) {}

                    isDownloadAvailable = 1;
                }
            }
        }
        DirectoryExist();
        return isDownloadAvailable;
    }


    /**
     * Returns 1 when the current version folder did not exist yet; DirectoryExist has just created
     * it. If the saved version also differs, every other directory except the current one and
     * "sound" is deleted. If an rm cannot be started, the method returns 1 at once and the
     * remaining folders are left.
     */
    public static char ClientUpdateAvailable() {
        String currentVersion = getBundleVersion();
        String saveVersion = nativeGetSavedVersion();
        char bUpdateAvailable = 0;

        if (DirectoryExist() == true) {
        } else {
            bUpdateAvailable = 1;
            if (currentVersion.equals(saveVersion)) {
            } else {
                File f = new File(getGameFilePath());
                File[] files = f.listFiles();
                for (int i=0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        String fileName = file.getName();
                        // The sound folder that copyFmodAsset fills is kept.
                        if(!fileName.equals(currentVersion) && !fileName.equals("sound")) {
                            String deleteCmd = "rm -r " + getGameFilePath() + "/" + fileName;
                            Runtime runtime = Runtime.getRuntime();
                            try {
                                runtime.exec(deleteCmd);
                            } catch (IOException e) {
                                return 1;
                            }
                        }
                    }
                }
            }
        }
        return bUpdateAvailable;
    }

    /**
     * Bytes currently allocated in the native heap, as reported by android.os.Debug.
     */
    public static long getNativeHeapAllocateSize() {
        return Debug.getNativeHeapAllocatedSize();
    }

    /**
     * Bytes free in the native heap, as reported by android.os.Debug.
     */
    public static long getNativeHeapFreeSize() {
        return Debug.getNativeHeapFreeSize();
    }

    /**
     * An empty URL does nothing. Otherwise the system picks the app that handles ACTION_VIEW for
     * it.
     */
    public static void openURLwithWebBrowser(String url) {
        if (url.length() == 0) return;

        Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }


    public static native void nativeCloseWebView();
    /**
     * All view work is posted to the UI thread, because WebView and the other views may only be
     * touched from that thread.
     */
    public static void openWebView(final String eventURL){
        activity.runOnUiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                final WebView eventWebView = activity.findViewById(R.id.eventWebView);
                eventWebView.getSettings().setJavaScriptEnabled(true);
                // No cache is used, so each opening fetches the event page fresh.
                eventWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                eventWebView.loadUrl(eventURL);
                eventWebView.clearHistory();

                eventWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if(url.startsWith("redirect://")){
                            Uri uri = Uri.parse(url.replace("redirect://", "http://"));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                            return true;
                        }else if(url.startsWith("kakaotalk://")){
                            // For the share schemes, the text after "://" is URL-decoded, so
                            // "a%20b" becomes "a b". It is then sent as plain text to one specific
                            // messaging package, and a toast appears if that app is missing.
                            // Returning true stops the web view from trying to load the custom
                            // scheme.
                            String snsmsg = url.split("://")[1];
                            try {
                                String msg = URLDecoder.decode(snsmsg, "UTF-8");
                                Intent sns_intent = new Intent(Intent.ACTION_SEND);
                                sns_intent.setType("text/plain");
                                sns_intent.putExtra(Intent.EXTRA_SUBJECT, "TinyFarm");
                                sns_intent.putExtra(Intent.EXTRA_TEXT, msg);
                                sns_intent.setPackage("com.kakao.talk");
                                activity.startActivity(sns_intent);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(activity, "Kakaotalk not installed", Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }else if(url.startsWith("linetalk://")){
                            String snsmsg = url.split("://")[1];
                            try {
                                String msg = URLDecoder.decode(snsmsg, "UTF-8");
                                Intent sns_intent = new Intent(Intent.ACTION_SEND);
                                sns_intent.setType("text/plain");
                                sns_intent.putExtra(Intent.EXTRA_SUBJECT, "TinyFarm");
                                sns_intent.putExtra(Intent.EXTRA_TEXT, msg);
                                sns_intent.setPackage("jp.naver.line.android");
                                activity.startActivity(sns_intent);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(activity, "LINE not installed", Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }else if(url.startsWith("mypeopletalk://")){
                            String snsmsg = url.split("://")[1];
                            try {
                                String msg = URLDecoder.decode(snsmsg, "UTF-8");
                                Intent sns_intent = new Intent(Intent.ACTION_SEND);
                                sns_intent.setType("text/plain");
                                sns_intent.putExtra(Intent.EXTRA_SUBJECT, "TinyFarm");
                                sns_intent.putExtra(Intent.EXTRA_TEXT, msg);
                                sns_intent.setPackage("net.daum.android.air");
                                activity.startActivity(sns_intent);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(activity, "LINE not installed", Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                        // Any other URL is loaded inside this same view instead of an external
                        // browser.
                        view.loadUrl(url);
                        return true;
                    }
                });
                // The view is shown and focused so it receives key events. The exit button is made
                // visible alongside it.
                eventWebView.setVisibility(View.VISIBLE);
                eventWebView.setFocusable(true);
                eventWebView.setFocusableInTouchMode(true) ;
                eventWebView.requestFocus();

                ImageButton imageBtn = activity.findViewById(R.id.WebExitBtn);
                imageBtn.setVisibility(View.VISIBLE);
            }
        });
    }



    /**
     * The fields are assigned on the calling thread before the post, so they already hold these
     * values when showDialog runs on the UI thread.
     */
    public static void showClientUpdateMsg(String msg, String title, String updateURL) {
        WrapperUserDefined.dialogText = msg;
        WrapperUserDefined.dialogTitle = title;
        WrapperUserDefined.update_URL = updateURL;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showDialog(144);
            }
        });
    }


    /**
     * Same pattern as showClientUpdateMsg, with the extra cancel text and the review URL stored
     * for the dialog.
     */
    public static void DrawReviewMsg(final String title, String msg, String fMsg, String reviewURL) {
        WrapperUserDefined.dialogText = msg;
        WrapperUserDefined.dialogTitle = title;
        WrapperUserDefined.cancelMsg = fMsg;
        WrapperUserDefined.review_URL = reviewURL;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showDialog(145);
            }
        });
    }

    /**
     * Returning true consumes every key event, including back, in any dialog this listener is
     * attached to.
     */
    private static DialogInterface.OnKeyListener DialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent msg) {
            return true;
        }
    };

    public static void cancelLoadingDialog() {
        activity.cancelLoadingDialog();
    }

    public native static int nativeGetLanguage();

    /**
     * Scans all installed applications for one fixed package name and returns 1 on the first
     * match, or 0 if it is absent.
     */
    public static char checkWallpaperPackage() {
        char isLivewallpaperInstalled = 0;
        PackageManager packageManager = activity.getPackageManager();
        List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo info : list) {
            String packageName = info.packageName;
            if ("com.daldavel.tinyfarmlivewallpaper.normal.freefull.google.global.android.common".equals(packageName)) {
                isLivewallpaperInstalled = 1;
                break;
            }
        }
        return isLivewallpaperInstalled;
    }

    public static void goDownloadWallpaper() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.daldavel.tinyfarmlivewallpaper.normal.freefull.google.global.android.common"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * getWallpaperInfo returns null for a static image wallpaper, which gives 0; 1 is returned
     * only when the live wallpaper comes from the fixed package.
     */
    public static char isWallpaperUsed() {
        char isWallpaperUsed = 0;

        WallpaperManager myWallpaperManager = WallpaperManager
                .getInstance(activity.getApplicationContext());
        WallpaperInfo info = myWallpaperManager.getWallpaperInfo();
        if(info != null) {
            if ( info.getPackageName().equals("com.daldavel.tinyfarmlivewallpaper.normal.freefull.google.global.android.common")) {
                isWallpaperUsed = 1;
            }
        }

        return isWallpaperUsed;
    }

    /**
     * Opens the system live-wallpaper chooser; request code 0 is not handled by onActivityResult
     * here.
     */
    public static void setWallpaper() {
        Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        activity.startActivityForResult(intent, 0);
    }
    /**
     * Returns 1 when the media store has at least one audio row whose DATA column equals the fixed
     * path, meaning the file has been indexed.
     */
    public static char checkInstalledRingTone() {
        char isInstalled = 0;
        File ringFile = new File(ringFilePath);
        Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Audio.Media
                .getContentUriForPath(ringFile.getAbsolutePath());
        String[] MEDIA_PROJECTION = { MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID };

        Cursor c = activity.managedQuery(MEDIA_EXTERNAL_CONTENT_URI,
                MEDIA_PROJECTION, MediaStore.Audio.Media.DATA + "=\""
                        + ringFile.getAbsolutePath() + "\"", null, null);
        if(c.getCount() != 0) {
            isInstalled = 1;
        }
        return isInstalled;
    }

    /**
     * Handles the picker that setRingtone starts; the 65001 here must match the request code used
     * there. A null picked URI, as for "silent", leaves the ringtone unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 65001 && resultCode == Activity.RESULT_OK) {
            Log.d("TEST", "requestCode 65001 RESULT OK");
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Log.d("TEST", "uri : " + uri.toString());
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
                } catch (Exception e) {
                    Log.d("TEST", "Exception Occured :" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a ringtone picker with the bundled file preselected. It returns null when the file is
     * absent, or when the media store has no row for it, in which case reading the empty cursor
     * throws CursorIndexOutOfBoundsException.
     */
    public static Intent getRingTonePickerIntent() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        File ringFile = new File(ringFilePath);

        if (ringFile.exists()) {
            Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Audio.Media
                    .getContentUriForPath(ringFile.getAbsolutePath());
            try {
                String[] MEDIA_PROJECTION = { MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media._ID };

                Cursor c = activity.managedQuery(MEDIA_EXTERNAL_CONTENT_URI,
                        MEDIA_PROJECTION, MediaStore.Audio.Media.DATA + "=\""
                                + ringFile.getAbsolutePath() + "\"", null, null);

                int idColumn = c
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                c.moveToFirst();
                // The existing URI is the content URI plus "/" plus the row id: a base of
                // ".../audio/media" and id 42 give ".../audio/media/42".
                Uri uri = Uri.parse(c.getString(idColumn));

                intent.putExtra(
                        RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                        Uri.parse(MEDIA_EXTERNAL_CONTENT_URI
                                .toString() + "/" + uri));
            } catch (CursorIndexOutOfBoundsException e) {
                return null;
            }
        } else {
            return null;
        }

        return intent;
    }
    /**
     * When the picker cannot be built, nothing is started.
     */
    public static void setRingtone() {
        Intent intent = getRingTonePickerIntent();
        if (intent != null) {
            activity.startActivityForResult(intent, 65001);
        }
    }

    /**
     * Opens a PostWebView on the given URL. When that view finishes, the native side is told
     * through nativeLebiViewclosed.
     */
    public static void launchLebiPurchaseView(String lebiUrl){
        IPostWebView IPostwebview = new IPostWebView() {
            @Override
            public void onWebViewFinish() {
                Log.i("InApp", "onWebViewFinish");
                nativeLebiViewclosed();
            }
        };
        postWebView = new PostWebView(activity, IPostwebview);
        postWebView.launchView(lebiUrl);
    }

    public static void gameOver() {
        activity.finish();
    }

    /**
     * Returns 1 if the share-link intent can be handled on this device, and 0 otherwise.
     */
    static public synchronized char checkKakaoLink() {
        KakaoLink kakaoLink = KakaoLink.getLink(activity.getApplicationContext());
        if(kakaoLink.isAvailableIntent()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Builds one Android entry and one iOS entry of install and launch URLs. The Android launch
     * URL is this package name followed by "://". If the share intent is unavailable, it returns
     * without sending anything.
     */
    static public synchronized void sendKakaoLink(String message, String url) {

        ArrayList<Map<String, String>> urlInfoList = new ArrayList<Map<String, String>>();
        Map<String,String> urlInfoAndroid = new Hashtable<String,String>(1);
        urlInfoAndroid.put("os", "android");
        urlInfoAndroid.put("devicetype", "phone");
        urlInfoAndroid.put("installurl", url);
        urlInfoAndroid.put("executeurl", activity.getPackageName() + "://");

        Map<String,String> urlInfoIOS = new Hashtable<String,String>(1);
        urlInfoIOS.put("os", "ios");
        urlInfoIOS.put("devicetype", "phone");
        urlInfoIOS.put("installurl", "http://itunes.apple.com/kr/app/tainipam-tiny-farm/id448859328?mt=8");
        urlInfoIOS.put("executeurl", "tinyfarm://tinyfarm");

        urlInfoList.add(urlInfoAndroid);
        urlInfoList.add(urlInfoIOS);

        KakaoLink kakaoLink = KakaoLink.getLink(activity.getApplicationContext());
        if(!kakaoLink.isAvailableIntent()) {
            return;
        }

        kakaoLink.openKakaoAppLink(
                activity,
                url,
                message,
                activity.getPackageName(),
                WrapperUserDefined.getBundleVersion(),
                "TinyFarm",
                "UTF-8",
                urlInfoList);
    }

    /**
     * These are implemented in native code; calling one before its library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native static String nativeGetSavedVersion();
    public native static void nativeLebiViewclosed();
    public native static void nativeRegisterLocalNotification();
    public native static void nativeCancelLocalNotification();
    public native static void nativeSetbyIntroPlay(char value);
    public native static void nativeCallGameOver();
    public native static int nativeGetFileExist();
    public native static void nativeTakeVideoReward(int callbackID);
    public native static void nativeSetStopPlayingMovie();
    public native static void nativeLoadingRewardedVideo(int param);
    public native static void nativeCloseRewardedVideo(int param, boolean rewarded);

    public native static void nativeRequestToServer(int requestID, String requestJSON, String encKey);
    public native static void nativeRequestPermissionResult(int isSuccess);

    /**
     * Current time in whole seconds since the epoch, truncated: for example, 1999 ms becomes 1.
     */
    public static long getCurrentTimeStamp() {
        return Calendar.getInstance().getTimeInMillis()/1000;
    }

    public native static void nativeSendMigration(int card);
    /**
     * Shows, on the UI thread, a dialog comparing two guest accounts. The button label follows the
     * language code reported by native code. Text slot 0 belongs to the left button and slot 1 to
     * the right. Either button acts only once the confirm box is ticked: it closes the dialog and
     * sends 1 for left or 2 for right to nativeSendMigration.
     */
    static void selectGuestAccount(final int guest1Level, final int guest1Cash, final int guest1Gold,
                                   final int guest2Level, final int guest2Cash, final int guest2Gold) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalVariables.i32Language = WrapperUserDefined.nativeGetLanguage();

                String strSelect = null;

                if (GlobalVariables.Language.LANGUAGE_KOREAN.getOrder() == GlobalVariables.i32Language) {
                    strSelect = "선택";
                }
                else if (GlobalVariables.Language.LANGUAGE_JAPANESE.getOrder() == GlobalVariables.i32Language) {
                    strSelect = "選択";
                }
                else if (GlobalVariables.Language.LANGUAGE_CHINESE_S.getOrder() == GlobalVariables.i32Language) {
                    strSelect = "选择";
                }
                else if (GlobalVariables.Language.LANGUAGE_CHINESE_T.getOrder() == GlobalVariables.i32Language) {
                    strSelect = "選擇";
                }
                else {
                    strSelect = "Select";
                }

                final MyAlertDialog alertDialog = new MyAlertDialog(activity, "SELECT YOUR GUEST ACCOUNT")
                        .setLeftButtonText(strSelect)
                        .setRightButtonText(strSelect);

                alertDialog.setText(0, String.format("Lv : %d\nCash : %d\nGold : %d", guest1Level, guest1Cash, guest1Gold));
                alertDialog.setText(1, String.format("Lv : %d\nCash : %d\nGold : %d", guest2Level, guest2Cash, guest2Gold));
                alertDialog.setCheckBoxText("It can't be UNDONE");


                final View.OnClickListener leftListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("TEST", "LEFT CLICKED");
                        CheckBox box = alertDialog.findViewById(R.id.checkBox_confirm);
                        if (box.isChecked()) {
                            alertDialog.cancel();
                            WrapperUserDefined.nativeSendMigration(1);
                        } else {
                            Toast.makeText(activity, "Please confirm the check box.", Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                final View.OnClickListener rightListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("TEST", "RIGHT CLICKED");
                        CheckBox box = alertDialog.findViewById(R.id.checkBox_confirm);
                        if (box.isChecked()) {
                            alertDialog.cancel();
                            WrapperUserDefined.nativeSendMigration(2);
                        } else {
                            Toast.makeText(activity, "Please confirm the check box.", Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                alertDialog.setLeftButtonListener(leftListener);
                alertDialog.setRightButtonListener(rightListener);

                alertDialog.show();
            }
        });
    }

    /**
     * Launches the package's launcher intent and returns '\1' if the package is installed, or
     * returns '\0' if it is not.
     */
    public static char playDaldavelGame(String packageName) {
        PackageManager pm = activity.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo packageInfo : packages) {
            if(packageName.equals(packageInfo.packageName)) {
                Intent i = new Intent(pm.getLaunchIntentForPackage(packageInfo.packageName));
                activity.startActivity(i);
                return '\1';
            }
        }
        return '\0';
    }
    /**
     * Same scan as playDaldavelGame, but it only reports whether the package is installed.
     */
    public static char isDaldavelGameInstalled(String packageName) {
        PackageManager pm = activity.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo packageInfo : packages) {
            if(packageName.equals(packageInfo.packageName)) {
                return '\1';
            }
        }
        return '\0';
    }

    /**
     * Date that lies gap days before today, formatted yyyy-MM-dd in the default time zone. A gap
     * of 0 gives today, and a negative gap gives a day in the future.
     */
    public static String getDateByLocale(int gap) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -gap);
        SimpleDateFormat sdf = new SimpleDateFormat ( "yyyy-MM-dd" );
        return sdf.format(cal.getTime());
    }

    /**
     * Local date and time in the default time zone, at one-second precision.
     */
    public synchronized static String getCurrentTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Posted to the UI thread, so it can be called from any thread, including native callers.
     */
    public synchronized static void showToastMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WrapperUserDefined.activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * System.gc only requests a collection; the runtime may ignore it.
     */
    public static void callGarbageCollector() {
        System.gc();
    }

    /**
     * The clip is set on the UI thread with an empty label.
     */
    public static void CopyTextToClipboard(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", message);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * Sets the key that getAESKey returns; it is shared by all callers until it is replaced.
     */
    public static void setEncrpytKey(String key) {
        AES_KEY = key;
    }


    /**
     * Appends the sent text, the received text and a blank line to protocol.txt under the game
     * path. The file is opened in append mode, so earlier entries are kept.
     */
    public static void writeProtocolInfoinFile(String sndBuffer, String rcvBuffer) {
        try {
            String fname = getGameFilePath() + "/" + "protocol.txt";
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fname, true));

            int sndBufferSize = sndBuffer.length();
            bufferedWriter.write(sndBuffer, 0, sndBufferSize);
            bufferedWriter.newLine();

            int rcvBufferSize = rcvBuffer.length();
            bufferedWriter.write(rcvBuffer, 0, rcvBufferSize);
            bufferedWriter.newLine();
            bufferedWriter.newLine();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the given text followed by a blank line to db.txt under the game path.
     */
    public static void writeDblInfoinFile(String rcvBuffer) {
        try {
            String fname = getGameFilePath() + "/" + "db.txt";
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fname, true));

            int rcvBufferSize = rcvBuffer.length();
            bufferedWriter.write(rcvBuffer, 0, rcvBufferSize);
            bufferedWriter.newLine();
            bufferedWriter.newLine();

            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new thread on every call, each running the same GetFiles singleton, so two calls
     * run it at the same time.
     */
    public static void StartFileDownloading() {
        GetFiles getFile = GetFiles.GetInstance();
        Thread thrd = new Thread(getFile);
        thrd.start();
    }

    /**
     * Sends the coupon request on a new background thread, so the caller is not blocked by the
     * network call.
     */
    public static void tryRequestCoupon(final String strLang, final long lHubUid, final String strDid) {
        Thread Coupon_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserDefined.getInstance().sendCoupon(strLang, lHubUid, strDid);
            }
        });
        Coupon_thread.start();
    }

    /**
     * The price is given in millionths of a unit: 4,990,000 formats as 4.99, and 1,234,567 rounds
     * to 1.23. Formatting follows the default locale with the given currency. An unknown currency
     * code makes Currency.getInstance throw IllegalArgumentException.
     */
    public static String getCurrencyFormat(long price, String currencyCode) {
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        nf.setCurrency(Currency.getInstance(currencyCode));

        double f_price = (double)(price)/1000000;
        return nf.format(f_price);
    }

    public static void checkStoragePermission() {
        Intent intent = new Intent(activity.getBaseContext(), RuntimePermissions.class);
        activity.startActivity(intent);
    }

    /**
     * Posted to the UI thread, because showing the rewarded video touches views.
     */
    public static void showRewardedVideo(final int rewardNo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedVideo.getInstance().showRewardedVideo(rewardNo);
            }
        });
    }

    public static void sendEvent(String eventName) {
        SingularManager.getInstance().sendEvent(eventName);
    }

    /**
     * Invalid JSON is logged, and in that case the event is not sent.
     */
    public static void sendEventJson(String eventName, String jsonString) {
        try {
            JSONObject jsonO = new JSONObject(jsonString);
            SingularManager.getInstance().sendEventJSON(eventName, jsonO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes every argument through unchanged to the analytics manager.
     */
    public static void sendRevenue(String product_id, String receipt, double amount,
                                   String purchaseCurrency, String reportingCurrency, String metadata,
                                   int transactionID, double conversionRate) {
        SingularManager.getInstance().sendRevenue(product_id, receipt, amount, purchaseCurrency,
                    reportingCurrency, metadata, transactionID, conversionRate);
    }

    /**
     * Packs each safe inset as a big-endian int, so a top inset of 300 px gives 0,0,1,44 in the
     * first four bytes. All 16 bytes stay zero below API 28, where DisplayCutout does not exist,
     * and also when the display has no cutout.
     */
    public static byte[] getSafeArea() {
        // 0~3   : Top
        // 4~7   : Bottom
        // 8~11  : Left
        // 12~15 : Right
        byte[] safeArea = new byte[16];

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return safeArea;
        }

        DisplayCutout cutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

        if(cutout != null) {
            safeArea[0] = (byte) ((cutout.getSafeInsetTop() >> 24) & 0xFF);
            safeArea[1] = (byte) ((cutout.getSafeInsetTop() >> 16) & 0xFF);
            safeArea[2] = (byte) ((cutout.getSafeInsetTop() >> 8) & 0xFF);
            safeArea[3] = (byte) (cutout.getSafeInsetTop() & 0xFF);

            safeArea[4] = (byte) ((cutout.getSafeInsetBottom() >> 24) & 0xFF);
            safeArea[5] = (byte) ((cutout.getSafeInsetBottom() >> 16) & 0xFF);
            safeArea[6] = (byte) ((cutout.getSafeInsetBottom() >> 8) & 0xFF);
            safeArea[7] = (byte) (cutout.getSafeInsetBottom() & 0xFF);

            safeArea[8] = (byte) ((cutout.getSafeInsetLeft() >> 24) & 0xFF);
            safeArea[9] = (byte) ((cutout.getSafeInsetLeft() >> 16) & 0xFF);
            safeArea[10] = (byte) ((cutout.getSafeInsetLeft() >> 8) & 0xFF);
            safeArea[11] = (byte) (cutout.getSafeInsetLeft() & 0xFF);

            safeArea[12] = (byte) ((cutout.getSafeInsetRight() >> 24) & 0xFF);
            safeArea[13] = (byte) ((cutout.getSafeInsetRight() >> 16) & 0xFF);
            safeArea[14] = (byte) ((cutout.getSafeInsetRight() >> 8) & 0xFF);
            safeArea[15] = (byte) (cutout.getSafeInsetRight() & 0xFF);
        }
        return safeArea;
    }


}
