/*
 * Reads the FTP server settings from the application's private "ftp_server" shared preferences,
 * and takes the served root directory from the download storage path. Each getter reads the
 * preferences again on every call, so a value written elsewhere is seen on the next read. The
 * login defaults come from static fields of UdpControlThread, so they are whatever that class
 * holds when the getter is called.
 */
package be.mirenia.swiftp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import be.mirenia.swiftp.packet.UdpControlThread;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.util.StringUtil;

import java.io.File;

// Static accessors for the FTP server settings
public class FtpSettings {

    private static final String TAG = FtpSettings.class.getSimpleName();

    protected static int bufferSize = 256;
    protected static boolean verbose = false;
    protected static int chunkSize = 8192;
    protected static int retryCount = 10;
    protected static int maxConnections = 10;

    private static SharedPreferences getPrefs() {
        return BaseApplication.appContext.getSharedPreferences("ftp_server",
                Context.MODE_PRIVATE);
    }

    public static String getUsername() {
        // When no "username" entry is stored, this falls back to UdpControlThread.expectedUid,
        // which is read at each call rather than captured once.
        return getPrefs().getString("username", UdpControlThread.expectedUid);
    }

    public static String getPassword() {
        // When no "password" entry is stored, this falls back to UdpControlThread.defaultPayload,
        // the same value sent back in a successful login reply.
        return getPrefs().getString("password", UdpControlThread.defaultPayload);
    }

    /**
     * Returns null unless the download path is non-empty, exists and is a directory, so every
     * caller must be ready for null.
     */
    public static File getChrootDir() {
        String realPath = com.obdera.frame.cwarepackage.download.DownloadStorage.getDownloadPath();
        File newLocation = null;
        if (!StringUtil.isEmpty(realPath) && new File(realPath).exists()) {
            newLocation = new File(realPath);
            if (!newLocation.isDirectory()) {
                Log.e(TAG, "getChrootDir: not a directory");
                newLocation = null;
            }
        }
        return newLocation;
    }

    public static int getPortNum() {
        String portString = getPrefs().getString("portNum", "29570");
        // Integer.valueOf throws NumberFormatException if the stored string is not a decimal
        // integer; the default "29570" parses to 29570.
        int portNum = Integer.valueOf(portString);
        Log.v(TAG, "Using port: " + portNum);
        return portNum;
    }

    public static boolean isStayAwake() {
        return getPrefs().getBoolean("stayAwake", false);
    }


}
