package tw.com.meldaria.windsmart;

import android.content.SharedPreferences;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClient {

    private static DbxClientV2 client;

    /**
     * Each call replaces the shared client, so isLinked reports only that some token was last
     * supplied.
     */
    public static DbxClientV2 getClient(String ACCESS_TOKEN) {
        // Create Dropbox client
        DbxRequestConfig config = new DbxRequestConfig("dropbox/sample-app", "en_US");
        client = new DbxClientV2(config, ACCESS_TOKEN);

        return client;
    }

    public static boolean isLinked() {
        // This is true after any getClient call, even with an invalid token.
        return client != null;
    }

    /** Log out of a user's Dropbox account. */
    public static void logOut(SharedPreferences prefs) {
        // Remove credentials from the session
        client = null;

        // Clear our stored access token
        prefs.edit().putString("access-token", null).apply();
    }
}
