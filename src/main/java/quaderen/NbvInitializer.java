/*
 * Holds the ApiManager instance obtained from the given context at construction.
 */
package quaderen;

import android.content.Context;

import network.ApiManager;

public final class NbvInitializer {

    public final ApiManager apiManager;

    public NbvInitializer(Context context) {
        this.apiManager = ApiManager.getInstance(context);
    }
}
