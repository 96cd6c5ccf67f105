/*
 * Sets up a TensorFlow Lite face detector. create copies the bundled face.tflite model into the
 * cache directory, opens a four-thread interpreter on it, and allocates a 128 by 128 RGB float
 * input plus direct native-order output buffers for boxes and scores. It also precomputes the
 * anchor grid, one anchor per output slot in layer order. Candidate, Anchor and Detection are
 * small holders for a scored index, anchor geometry and a scored rectangle.
 */
package talvevik;

import android.app.Activity;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.tensorflow.lite.InterpreterApi;

public final class FaceDetector {
    /**
     * Consecutive equal strides are grouped, giving a 16x16 grid for stride 8 and one 8x8 grid for
     * the three stride-16 layers.
     */
    public static final int[] strides = new int[]{8, 16, 16, 16};
    public final float threshold = 0.7f;
    public FloatBuffer boxes, scores;
    public float[][][][] inputImage;
    public HashMap<Integer, Object> outputs;
    public Object[] inputs;
    public ArrayList<FaceDetector.Anchor> anchors;
    /**
     * Sized 16384 = 128 × 128, one packed int per input pixel.
     */
    public int[] pixels;
    public InterpreterApi interpreter;

    /**
     * Any earlier copy is overwritten on each call, and the returned path is what
     * InterpreterApi.create loads.
     */
    public static File copyModelFromAssets(Activity activity) throws IOException {
        // Copy model from assets to a file (required by Interpreter)
        File modelFile = new File(activity.getCacheDir(), "face.tflite");
        try (InputStream is = activity.getAssets().open("face.tflite");
             FileOutputStream os = new FileOutputStream(modelFile)) {

            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read reports end of stream.
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        }
        return modelFile;
    }

    public static FaceDetector create(Activity activity) {

        FaceDetector faceDetector = new FaceDetector();

        try {
            File model = copyModelFromAssets(activity);
            InterpreterApi.Options options = new InterpreterApi.Options();
            options.setNumThreads(4);
            // Any failure copying or loading is rethrown unchecked, so create never returns a
            // detector without an interpreter.
            faceDetector.interpreter = InterpreterApi.create(model, options);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        faceDetector.pixels = new int[16384];
        faceDetector.inputImage = new float[1][128][128][3];
        faceDetector.inputs = new Object[]{faceDetector.inputImage};
        // 3584 bytes hold 896 floats, one score per anchor.
        faceDetector.scores = ByteBuffer.allocateDirect(3584).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        // 57344 bytes hold 14336 floats, 16 per anchor for the 896 anchors.
        faceDetector.boxes = ByteBuffer.allocateDirect(57344).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        faceDetector.outputs = new HashMap<>();
        // Keys are interpreter output indexes, with boxes mapped to 0 and scores to 1.
        faceDetector.outputs.put(0,faceDetector.boxes);
        faceDetector.outputs.put(1, faceDetector.scores);
        // generate the anchors, grouping consecutive layers with the same stride
        faceDetector.anchors = new ArrayList<>();
        int layerId = 0;
        while (layerId < 4) {
            List<Float> anchorHeight = new ArrayList<>();
            List<Float> anchorWidth = new ArrayList<>();
            List<Float> scales = new ArrayList<>();
            List<Float> aspectRatios = new ArrayList<>();

            // The inner loop walks forward over layers sharing this stride, and layerId later
            // jumps past all of them.
            int lastSameStrideLayer = layerId;
            while (lastSameStrideLayer < 4 && strides[lastSameStrideLayer] == strides[layerId]) {
                // calculation for scale
                float scale1 = 0.1484375F + (float)lastSameStrideLayer * (0.75F - 0.1484375F) / ((float)4 - 1.0f);
                float scale2;

                // The last layer pairs with 1.0, so its second scale is sqrt(0.75 × 1.0), about
                // 0.866.
                if (lastSameStrideLayer == 4 - 1) {
                    scale2 = 1.0f;
                } else {
                    scale2 = (0.1484375F + (float)(lastSameStrideLayer + 1) * (0.75F - 0.1484375F) / ((float)4 - 1.0f));
                }

                scales.add(scale1);
                // Each layer adds two scales: its own, and the geometric mean of its own and the
                // next layer's.
                scales.add((float) Math.sqrt(scale1 * scale2));
                // both aspect ratios are 1.0
                aspectRatios.add(1.0f);
                aspectRatios.add(1.0f);

                lastSameStrideLayer++;
            }

            for(int i=0; i < aspectRatios.size(); i++){
                // With aspect ratio 1.0 the square root is 1, so width and height both equal the
                // scale.
                float ratioSqrt = (float)Math.sqrt(aspectRatios.get(i));
                anchorWidth.add(scales.get(i) / ratioSqrt); // widths
                anchorHeight.add(scales.get(i) * ratioSqrt); // Heights
            }

            int featureMapHeight = 0;
            int featureMapWidth = 0;

            // calculation for fmh and fmw
            featureMapHeight = (int)Math.ceil(128.0f / strides[layerId]);
            // Grid size comes from the group's first stride: 128/8 = 16 or 128/16 = 8 cells per
            // side.
            featureMapWidth = (int)Math.ceil(128.0f / strides[layerId]);

            //generate anchors
            for (int y = 0; y <featureMapHeight; y++) {
                for (int x = 0; x < featureMapWidth; x++) {
                    // Each cell gets one anchor per list entry, 2 for the stride-8 group and 6 for
                    // the stride-16 group, so 16×16×2 + 8×8×6 = 896 anchors in total.
                    for (int anchorId = 0; anchorId < anchorHeight.size(); anchorId++) {
                        // Centers are normalized to 0..1; for example x = 0 on the 16-wide grid
                        // gives 0.03125.
                        float xCenter = (x + 0.5f) * 1.0f/  featureMapWidth;
                        float yCenter = (y + 0.5f) * 1.0f / featureMapHeight;
                        Anchor obj =new Anchor();
                        obj.centerX = xCenter;
                        obj.centerY = yCenter;
                        // Every anchor gets width and height 1.0, so the computed width and height
                        // lists only set how many anchors each cell gets.
                        obj.anchorHeight = 1.0f;
                        obj.anchorWidth = 1.0f;

                        faceDetector.anchors.add(obj);
                    }
                }
            }
            layerId = lastSameStrideLayer;
        }

        return faceDetector;
    }

    /**
     * Links an output index to its score so candidates can be ranked.
     */
    public static final class Candidate implements Comparable<Candidate> {
        public final int index;
        public final float score;

        public Candidate(int index, float score) {
            this.index = index;
            this.score = score;
        }

        public int compareTo(Candidate other) {
            // Orders by ascending score; any comparison where either score is NaN returns -1.
            return this.score > other.score?1:(this.score == other.score?0:-1);
        }
    }

    /**
     * Normalized center and size of one anchor, filled in by create.
     */
    public static final class Anchor {
        public float centerX;
        public float centerY;
        public float anchorWidth;
        public float anchorHeight;
    }

    /**
     * A detected rectangle with its score.
     */
    public static final class Detection {
        public final RectF rect;
        public final float score;

        public Detection(RectF rect, float score) {
            this.rect = rect;
            this.score = score;
        }
    }
}
