package com.obmefen.pingfree;

import android.content.Context;

import com.android.cling.control.DeviceControl;
import com.android.cling.core.http.LocalServer;
import com.obmefen.pingfree.bean.AudioFile;
import com.obmefen.pingfree.bean.JSMVideo;
import com.obmefen.pingfree.bean.PhotoBena;

/**
 * The app's shared state and constants. Kotlin reads these as fields, and is_original also
 * through is_original().
 */
public class AppConst {
    /** The backend's address: the system property pingfree.backend, else this machine. */
    public static String BASE_URL = System.getProperty("pingfree.backend", "http://127.0.0.1:8686/");
    public static String URL_PRIVACY_POLICY = "file:///android_asset/privacy_policy.html";
    public static String URL_USER_AGREEMENT = "file:///android_asset/user_agreement.html";
    public static String CHANNEL = "official";
    public static String GMCPAd_ID_IN = "exit_cp";

    public static String DJ_APP_ID = "";
    public static String BAIDU_APP_ID = "";
    public static String AndroidId = "";
    public static String oaid = "";
    public static String riskInfo = "";
    public static String webViewUserAgent = "";
    public static String is_curr_channel = "0";

    public static boolean is_original = false;
    public static boolean is_install = false;
    public static boolean is_ban_status = false;
    public static boolean is_adDelay = false;
    public static boolean is_lockSwitch = false;
    public static boolean is_motivationVideo = false;
    public static boolean isStopped = false;
    public static boolean isWaked = false;
    public static boolean splashIsJumpMain = false;
    public static boolean splashInfoShowMainCP = false;
    public static boolean openToupingKG = false;

    /** The connected renderer, or null while none is chosen. */
    public static DeviceControl controlDevice;
    /** The cast way: "1" local HTTP server, "2" content path. */
    public static String crrentTPWay = "1";
    public static String crrentPlayPath = "";
    public static String crrentPlayTitle = "";
    public static String pathCling = "";
    public static int pathType = 0;

    private static LocalServer localServer;

    public static JSMVideo videoHistoryItem;
    public static PhotoBena imageHistoryItem;
    public static AudioFile audioHistoryItem;

    /** The one file server (port 8192) that way "1" casts from, kept for every later cast. */
    public static synchronized LocalServer getLocalServer(Context context) {
        if (localServer == null) {
            localServer = new LocalServer(context.getApplicationContext(), 8192, true);
        }
        return localServer;
    }

    public static boolean is_original() {
        return is_original;
    }
}
