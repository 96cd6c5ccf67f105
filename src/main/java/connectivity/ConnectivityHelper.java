package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Gives ApiManager the system's connectivity manager, which it asks for the active network.
 */
public final class ConnectivityHelper {

    public final ConnectivityManager connectivityManager;

    public ConnectivityHelper(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
