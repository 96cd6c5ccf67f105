/*
 * Shows the camera preview on a SurfaceView that registers itself as its own holder callback, so
 * the camera source starts only once the surface has been created. On creation the holder goes to
 * the source before start(). If starting throws, the failure is logged, reported with the capture
 * mode to the capture fragment's listener, and the fragment's countdown is cancelled.
 * surfaceAvailable mirrors whether the surface currently exists.
 */
package io.bradenex.bradenex_library.capture.v2.camera;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.bradenex.bradenex_library.errors.BradenexError;

import jaltavan.CaptureManager;
import quarono.CaptureSession;
import telleza.CameraMLFragment;

import java.io.IOException;

/**
 * The camera preview surface; it starts its camera source once the surface exists. A camera that
 * cannot start fails the capture with ES201, as the capture screen does when it has no camera.
 */
public class CameraSourcePreview extends SurfaceView implements SurfaceHolder.Callback {

    public CameraSource cameraSource;
    public boolean startRequested;
    public boolean surfaceAvailable;
    public SurfaceHolder surfaceHolder;

    public CameraSourcePreview(Activity activity, CameraSource cameraSource) {
        super(activity);
        this.cameraSource = cameraSource;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        // Without a camera source the surface is only marked available and nothing starts.
        if (cameraSource != null) {
            try {
                cameraSource.setSurfaceHolder(holder);
                cameraSource.start();
            } catch (IOException | RuntimeException e) {
                Log.e("CameraSourcePreview", "surfaceCreated: could not start the camera source", e);
                // The fragment is reached through the source's listener chain, which must be a
                // CaptureSession whose listener is a CameraMLFragment; otherwise this cast throws
                // inside the catch block.
                CameraMLFragment fragment = (CameraMLFragment) ((CaptureSession) cameraSource.listener).listener;
                ((CaptureManager) fragment.captureListener).onFailed(new BradenexError("ES201"), fragment.captureMode);
                fragment.cancelCountDown();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAvailable = false;
    }
}
