package datastore;

import android.content.Context;

/**
 * Holds the values the SDK was set up with: the salt and the secret key.
 */
public final class Storage {

    public static Storage instance;

    public final Context context;
    public final String salt;
    public final String secretKey;

    public Storage(Context context, String salt, String secretKey) {
        this.context = context;
        this.salt = salt;
        this.secretKey = secretKey;
    }

    public static Storage getInstance(Context context, String salt, String secretKey) {
        if (instance == null) {
            instance = new Storage(context, salt, secretKey);
        }
        return instance;
    }
}
