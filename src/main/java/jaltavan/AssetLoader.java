/*
 * Base for loaders that need an APK asset as a real file. The asset is streamed in 1 KB chunks
 * into the activity's cache directory under the same name, overwriting any earlier copy, and that
 * File is returned.
 */
package jaltavan;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class AssetLoader<T> {

    public static File copyAssetToCache(Activity activity, String assetName) {
        try {
            File cacheModelFile = new File(activity.getCacheDir(), assetName);
            try (InputStream is = activity.getAssets().open(assetName);
                 FileOutputStream os = new FileOutputStream(cacheModelFile)) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                }
            }
            return cacheModelFile;
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates as is; sneakyThrow never returns normally,
            // so this throw statement itself is never reached.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

}
