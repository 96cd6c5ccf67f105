/*
 * start reads the facing, the preview size, the surface holder and the frame processor when it
 * runs, so the setters must be called before it. A change made while the camera is open takes
 * effect only after stop and a new start. stop clears the frame callback and frees the camera,
 * which lets start open it again. release also stops the frame processor. Frames flow from the
 * camera's preview callback straight to the processor, on whichever thread the camera delivers
 * them.
 */
package io.bradenex.bradenex_library.capture.v2.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import jaltavan.FrameAnalyzer;
import sybelia.FrameInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Opens the camera of the chosen facing, previews into the given surface and hands each NV21
 * preview frame, with its size and the rotation that turns it upright, to the frame processor.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    public final Activity activity;
    public final CameraSourceListener listener;
    public Camera camera;
    /**
     * The back camera is used unless setFacing picks another facing before start.
     */
    public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public int previewWidth;
    public int previewHeight;
    public float fps;
    public FrameAnalyzer<?> frameProcessor;
    public SurfaceHolder surfaceHolder;

    public CameraSource(Activity activity, CameraSourceListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setPreviewParams(int width, int height, float fps) {
        this.previewWidth = width;
        this.previewHeight = height;
        this.fps = fps;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setFrameProcessor(FrameAnalyzer<?> frameProcessor) {
        this.frameProcessor = frameProcessor;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * Starts the preview; a device without a camera of the chosen facing fails like a camera that
     * cannot be opened.
     */
    public void start() throws IOException {
        // A second start while the camera is open does nothing, even if the settings have changed
        // since the first.
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        // Picks the lowest-numbered camera with the wanted facing; the loop stops at the first
        // match.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            // This exception is unchecked, so callers that only catch the declared IOException
            // will not catch it.
            throw new RuntimeException("No camera with facing " + facing);
        }
        // getRotation gives 0 to 3 quarter turns, so this is 0, 90, 180 or 270 degrees.
        int displayDegrees = 90 * activity.getWindowManager().getDefaultDisplay().getRotation();
        // For example, a back camera with orientation 90 on a display turned 90 degrees gives (90
        // - 90 + 360) % 360 = 0. A front camera with orientation 270 on the same display gives
        // (270 + 90) % 360 = 0. The added 360 keeps the back-camera result from going negative:
        // orientation 0 with a 270-degree display gives 90.
        int rotation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + displayDegrees) % 360
                : (info.orientation - displayDegrees + 360) % 360;
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // The size comes from setPreviewParams and is 0 by 0 if that was never called. A size the
        // camera does not support makes setParameters throw.
        parameters.setPreviewSize(previewWidth, previewHeight);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // Built once per start, and the same instance is passed with every frame.
        FrameInfo frameInfo = new FrameInfo(previewWidth, previewHeight, rotation);
        // The preview bytes are wrapped, not copied, and frames are dropped while no processor is
        // set.
        camera.setPreviewCallback((data, previewCamera) -> {
            if (frameProcessor != null) {
                frameProcessor.submit(ByteBuffer.wrap(data), frameInfo);
            }
        });
        // The surface holder must be set before this point, because the preview starts right
        // after.
        camera.setPreviewDisplay(surfaceHolder);
        if (frameProcessor != null) {
            // Reset runs before startPreview, so it comes before the first frame of this start.
            frameProcessor.reset();
        }
        camera.startPreview();
    }

    public void stop() {
        if (camera != null) {
            // The callback is cleared before the preview stops so that no further frame reaches
            // the processor. Setting camera to null lets a later start open the camera again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        // The processor is stopped only after the camera is released, so no frame can be submitted
        // to it after it stops.
        if (frameProcessor != null) {
            frameProcessor.stop();
        }
    }
}
