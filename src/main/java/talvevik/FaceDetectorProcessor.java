/*
 * Loader of face bound lists whose constructor builds the FaceDetector immediately, so
 * constructing it copies the model and opens the interpreter, and load failures surface as the
 * RuntimeException thrown by create.
 */
package talvevik;

import android.app.Activity;

import java.io.IOException;
import java.util.List;

import jaltavan.AssetLoader;

public final class FaceDetectorProcessor extends
        AssetLoader<List<FaceBounds>> {

    public final FaceDetector detector;

    public FaceDetectorProcessor(Activity activity) throws IOException {
        detector = FaceDetector.create(activity);
    }
}
