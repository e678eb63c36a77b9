/*
 * Reads the type of the active network from ConnectivityManager through a static helper.
 */
package core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * The active network's type as ConnectivityManager numbers it, -1 when there is none.
     */
    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Null info means there is no active network; otherwise the result is a
        // ConnectivityManager TYPE constant, such as TYPE_MOBILE (0) or TYPE_WIFI (1).
        return info == null ? -1 : info.getType();
    }
}
