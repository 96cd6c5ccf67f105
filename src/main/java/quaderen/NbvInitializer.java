/*
 * Holds the BradenexSdk instance obtained from the given context at construction.
 */
package quaderen;

import android.content.Context;

import bradenex_sdk.BradenexSdk;

public final class NbvInitializer {

    public final BradenexSdk engine;

    public NbvInitializer(Context context) {
        this.engine = BradenexSdk.getInstance(context);
    }
}
