/*
 * Reports whether any network listed by the ConnectivityManager is currently connected, comparing
 * each network's detailed state with CONNECTED by its string name.
 */
package app.search;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static final String connectedState = NetworkInfo.DetailedState.CONNECTED.toString();

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            // With no connectivity service to ask, the device counts as connected.
            return true;
        }
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
        int length = allNetworkInfo.length;
        for (int i = 0; i < length; i++) {
            if (connectedState.equals(allNetworkInfo[i].getDetailedState().toString())) {
                return true;
            }
        }
        // Reached when no listed network, or an empty list, reports CONNECTED.
        return false;
    }
}
