/*
 * Builds a TensorFlow Lite interpreter for one side of an ID card by copying the chosen model
 * asset into the cache directory and creating the interpreter from that file with four threads.
 */
package zenroria;

import android.app.Activity;

import jaltavan.AssetLoader;

import java.io.File;
import java.io.IOException;

import org.tensorflow.lite.InterpreterApi;

public final class InterpreterLoader extends AssetLoader<BoundsResult> {

    public final InterpreterApi interpreter;

    public InterpreterLoader(Activity activity,
                             int side) throws IOException {

        File modelFile;
        // A side of 1 selects the front model; every other value, including 0, selects the back
        // model.
        if (side == 1) {
            modelFile = copyAssetToCache(activity, "id_front.tflite");
        } else {
            modelFile = copyAssetToCache(activity, "id_back.tflite");
        }
        interpreter = InterpreterApi.create(modelFile, createOptions());
    }

    public static InterpreterApi.Options createOptions() {
        InterpreterApi.Options options = new InterpreterApi.Options();
        options.setNumThreads(4);
        return options;
    }

}
