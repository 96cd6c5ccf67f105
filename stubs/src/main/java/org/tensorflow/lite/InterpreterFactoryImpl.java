// Stand-in for the TensorFlow Lite native runtime (found by InterpreterApi.create via reflection),
// used by the tests and the example: ignores the model file and derives its outputs from the input image.
package org.tensorflow.lite;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Map;
import org.tensorflow.lite.nnapi.NnApiDelegate;

public class InterpreterFactoryImpl implements InterpreterFactoryApi {
    @Override public InterpreterApi create(File modelFile, InterpreterApi.Options options) { return new StandInInterpreter(); }
    @Override public InterpreterApi create(ByteBuffer model, InterpreterApi.Options options) { return new StandInInterpreter(); }
    @Override public String runtimeVersion() { return "stand-in"; }
    @Override public String schemaVersion() { return "stand-in"; }
    @Override public NnApiDelegate.PrivateInterface createNnApiDelegateImpl(NnApiDelegate.Options options) {
        throw new UnsupportedOperationException();
    }
}

class StandInInterpreter implements InterpreterApi {
    private static final int CARD = 256, FACE = 128, ANCHORS = 896;
    private boolean closed;

    /** ID-card model: 256x256 RGBA bytes in, 8 corner coordinates out. */
    @Override public void run(Object input, Object output) {
        check();
        ByteBuffer in = (ByteBuffer) input;
        FloatBuffer out = (FloatBuffer) output;
        int base = in.position();
        int r0 = in.get(base) & 0xFF, g0 = in.get(base + 1) & 0xFF, b0 = in.get(base + 2) & 0xFF;
        int left = CARD, top = CARD, right = -1, bottom = -1;
        for (int y = 0; y < CARD; y++) {
            for (int x = 0; x < CARD; x++) {
                int p = base + (y * CARD + x) * 4;
                int d = Math.abs((in.get(p) & 0xFF) - r0) + Math.abs((in.get(p + 1) & 0xFF) - g0) + Math.abs((in.get(p + 2) & 0xFF) - b0);
                if (d > 60) {
                    left = Math.min(left, x); right = Math.max(right, x);
                    top = Math.min(top, y); bottom = Math.max(bottom, y);
                }
            }
        }
        float[] c = right < 0 ? new float[8] : new float[] {left, top, right, top, right, bottom, left, bottom};
        for (int i = 0; i < 8; i++) out.put(i, c[i]);
    }

    /** Face model: float[1][128][128][3] in; outputs 0 = boxes (896*16), 1 = score logits (896). */
    @Override public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        check();
        float[][][] img = ((float[][][][]) inputs[0])[0];
        FloatBuffer boxes = (FloatBuffer) outputs.get(0), scores = (FloatBuffer) outputs.get(1);
        float[] bg = img[0][0];
        int left = FACE, top = FACE, right = -1, bottom = -1;
        for (int y = 0; y < FACE; y++) {
            for (int x = 0; x < FACE; x++) {
                float[] p = img[y][x];
                if (Math.abs(p[0] - bg[0]) + Math.abs(p[1] - bg[1]) + Math.abs(p[2] - bg[2]) > 0.47f) {
                    left = Math.min(left, x); right = Math.max(right, x);
                    top = Math.min(top, y); bottom = Math.max(bottom, y);
                }
            }
        }
        float[] box = new float[ANCHORS * 16];
        float[] logit = new float[ANCHORS];
        java.util.Arrays.fill(logit, -10f);
        if (right >= 0) {
            float cx = (left + right + 1) / 2f / FACE, cy = (top + bottom + 1) / 2f / FACE;
            float w = (right - left + 1f) / FACE, h = (bottom - top + 1f) / FACE;
            int gx = Math.min(15, (int) (cx * 16)), gy = Math.min(15, (int) (cy * 16));
            int i = (gy * 16 + gx) * 2;
            logit[i] = 10f;
            box[i * 16] = (cx - (gx + 0.5f) / 16) * FACE;
            box[i * 16 + 1] = (cy - (gy + 0.5f) / 16) * FACE;
            box[i * 16 + 2] = w * FACE;
            box[i * 16 + 3] = h * FACE;
        }
        boxes.put(box);
        scores.put(logit);
    }

    private void check() {
        if (closed) throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
    }

    @Override public void close() { closed = true; }
    @Override public void allocateTensors() { }
    @Override public void resizeInput(int idx, int[] dims) { throw new UnsupportedOperationException(); }
    @Override public void resizeInput(int idx, int[] dims, boolean strict) { throw new UnsupportedOperationException(); }
    @Override public int getInputTensorCount() { throw new UnsupportedOperationException(); }
    @Override public int getInputIndex(String opName) { throw new UnsupportedOperationException(); }
    @Override public Tensor getInputTensor(int inputIndex) { throw new UnsupportedOperationException(); }
    @Override public int getOutputTensorCount() { throw new UnsupportedOperationException(); }
    @Override public int getOutputIndex(String opName) { throw new UnsupportedOperationException(); }
    @Override public Tensor getOutputTensor(int outputIndex) { throw new UnsupportedOperationException(); }
    @Override public Long getLastNativeInferenceDurationNanoseconds() { return null; }
}
