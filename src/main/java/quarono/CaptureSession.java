/*
 * Turns a caller-set preview size and capture type into a fresh CameraSource and a CaptureConfig
 * for the capture screen. Callers set previewWidth, previewHeight, captureType and, if the texts
 * should change, screenMetaData before calling buildCaptureConfig. Each call replaces
 * cameraSource. Types 1 to 3 use automatic detectors on API 21 and above and fall back to
 * ManualDetectorProcessor below that; every other type always uses ManualDetectorProcessor.
 * Whenever the manual processor is chosen it is stored in detector, and the returned config is
 * marked not automatic.
 */
package quarono;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import facedetection.FaceDetectorProcessor;
import jaltavan.CaptureView;
import jaltavan.FrameAnalyzer;
import melvonia.ManualDetectorProcessor;
import ralraria.IdDetectorProcessor;

import io.bradenex.bradenex_library.R;
import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;
import io.bradenex.bradenex_library.capture.v2.camera.CameraSource;
import io.bradenex.bradenex_library.capture.v2.camera.CameraSourceListener;
import io.bradenex.bradenex_library.capture.v2.camera.CameraSourcePreview;

/**
 * Sets up the camera source and frame processor for each capture type.
 */
public final class CaptureSession implements CameraSourceListener {

    /**
     * Handed unchanged to whichever frame processor buildCaptureConfig creates.
     */
    public final CaptureView listener;

    public final Activity activity;
    public final CaptureFactory factory;
    public final FrameLayout overlay;

    /**
     * Boxed so that "not set yet" is null; a null width or height makes buildCaptureConfig return
     * null without touching the camera.
     */
    public Integer previewWidth;
    public Integer previewHeight;
    /**
     * Must be set before building: it is unboxed by the switch without a null check, so a null
     * throws NullPointerException.
     */
    public Integer captureType;
    /**
     * Recreated on every successful buildCaptureConfig call, so a reference held from an earlier
     * call is not the current source.
     */
    public CameraSource cameraSource;
    public CameraSourcePreview preview;
    /**
     * Set only when the manual processor is chosen; the automatic paths leave it unchanged, so on
     * a fresh session it stays null.
     */
    public ManualDetectorProcessor detector;

    /**
     * Null until a caller assigns it; when set, each branch applies it to the config it returns.
     */
    public CaptureScreenMetaData screenMetaData;

    public CaptureSession(FragmentActivity activity, FrameLayout overlay, CaptureView listener) {
        this.activity = activity;
        this.listener = listener;
        this.overlay = overlay;
        factory = new CaptureFactory();
        screenMetaData = null;
    }

    /*
    Other types;
    FRONT_ID = 1;
    BACK_ID = 2;
    PASSPORT = 4;
     */
    @SuppressWarnings("deprecation")
    public final CaptureConfig buildCaptureConfig() {
        // Preview size is checked before any camera object is created, so an early return leaves
        // cameraSource as it was.
        if (activity == null || previewWidth == null || previewHeight == null) return null;
        cameraSource = new CameraSource(activity, this);

        // API 21 is the cut-off: at or above it types 1 to 3 get automatic detectors, below it
        // they fall back to manual capture.
        final boolean lollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        FrameAnalyzer frameProcessor = null;

        // Set when the frame processor falls back to manual capture
        boolean manualCapture = false;
        // Any value without its own case, such as 5, 0 or 9, falls to default.
        switch (captureType) {
            case 1:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                // Find back camera;
                cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
                // The front side passes 1 to IdDetectorProcessor, where the back side passes 2.
                if (lollipop) {
                    frameProcessor = new IdDetectorProcessor(activity, previewWidth, previewHeight, 1, listener);
                } else {
                    frameProcessor = new ManualDetectorProcessor(activity, previewWidth, previewHeight, 1, false, listener);
                }
                // The instanceof test detects the fallback. For example, on API 19 the manual
                // processor is created, so detector is set and manualCapture becomes true, which
                // gives automatic = false below.
                if (frameProcessor instanceof ManualDetectorProcessor) {
                    detector = ((ManualDetectorProcessor) frameProcessor);
                    manualCapture = true;
                }
                // Set frame processor;
                cameraSource.setFrameProcessor(frameProcessor);
                // Cases 1 and 2 both give the config capture type 1; only the selfie case gives 2.
                CaptureConfig config = new CaptureConfig(R.string.bradenex_front_automatic_capture_title, R.string.bradenex_front_automatic_capture_subtitle, 1, !manualCapture);
                // Metadata is applied after the defaults so its title, subtitle and cancel flag
                // take precedence.
                if (screenMetaData != null) config.applyMetaData(screenMetaData);
                return config;
            case 2:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                // Find back camera;
                cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
                if (lollipop) {
                    // The back side differs from the front only in this 2 and in its strings.
                    frameProcessor = new IdDetectorProcessor(activity, previewWidth, previewHeight, 2, listener);
                } else {
                    // The fallback matches the front side exactly, including one required frame.
                    frameProcessor = new ManualDetectorProcessor(activity, previewWidth, previewHeight, 1, false, listener);
                }
                if (frameProcessor instanceof ManualDetectorProcessor) {
                    detector = ((ManualDetectorProcessor) frameProcessor);
                    manualCapture = true;
                }
                // Set frame processor;
                cameraSource.setFrameProcessor(frameProcessor);
                CaptureConfig config2 = new CaptureConfig(R.string.bradenex_back_automatic_capture_title, R.string.bradenex_back_automatic_capture_subtitle, 1, !manualCapture);
                if (screenMetaData != null) config2.applyMetaData(screenMetaData);
                return config2;
            case 3:
                // The selfie uses the front camera and a different preview factor than the
                // document cases.
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.0f);
                // Find front camera;
                cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                if (lollipop) {
                    frameProcessor = new FaceDetectorProcessor(activity, previewWidth, previewHeight, listener);
                } else {
                    // The selfie fallback asks the tracker for 3 frames and passes true for the
                    // mirrored live feed.
                    frameProcessor = new ManualDetectorProcessor(activity, previewWidth, previewHeight, 3, true, listener);
                }
                if (frameProcessor instanceof ManualDetectorProcessor) {
                    detector = ((ManualDetectorProcessor) frameProcessor);
                    manualCapture = true;
                }
                // Set frame processor;
                cameraSource.setFrameProcessor(frameProcessor);
                // Capture type 2 in the config distinguishes the selfie screen from document
                // screens.
                CaptureConfig config3 = new CaptureConfig(R.string.bradenex_selfie_automatic_capture_title, R.string.bradenex_selfie_automatic_capture_subtitle, 2, !manualCapture);
                if (screenMetaData != null) config3.applyMetaData(screenMetaData);
                return config3;
            // Cases 4, 6, 7, 8 and default never depend on the API level. They share the back
            // camera, the manual processor and a non-automatic config, and differ only in their
            // strings.
            case 4:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
                // Assigned straight to detector, because no instanceof test is needed when the
                // processor is always manual.
                detector = new ManualDetectorProcessor(activity, previewWidth, previewHeight, 1, false, listener);
                cameraSource.setFrameProcessor(detector);
                CaptureConfig config4 = new CaptureConfig(R.string.bradenex_passport_capture_title, R.string.bradenex_passport_capture_subtitle, 1, false);
                if (screenMetaData != null) config4.applyMetaData(screenMetaData);
                return config4;
            // Same setup as case 4; only the title and subtitle differ.
            case 6:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
                detector = new ManualDetectorProcessor(activity, previewWidth, previewHeight, 1, false, listener);
                cameraSource.setFrameProcessor(detector);
                CaptureConfig config6 = new CaptureConfig(R.string.bradenex_generic_back_capture_title, R.string.bradenex_generic_back_capture_subtitle, 1, false);
                if (screenMetaData != null) config6.applyMetaData(screenMetaData);
                return config6;
            // Same setup as case 4, with its own title and subtitle.
            case 7:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
                detector = new ManualDetectorProcessor(activity, previewWidth, previewHeight, 1, false, listener);
                cameraSource.setFrameProcessor(detector);
                CaptureConfig config7 = new CaptureConfig(R.string.bradenex_vehicle_license_front_capture_title, R.string.bradenex_vehicle_license_front_capture_subtitle, 1, false);
                if (screenMetaData != null) config7.applyMetaData(screenMetaData);
                return config7;
            // Same setup as case 4, with its own title and subtitle.
            case 8:
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
                detector = new ManualDetectorProcessor(activity, previewWidth, previewHeight, 1, false, listener);
                cameraSource.setFrameProcessor(detector);
                CaptureConfig config8 = new CaptureConfig(R.string.bradenex_vehicle_license_back_capture_title, R.string.bradenex_vehicle_license_back_capture_subtitle, 1, false);
                if (screenMetaData != null) config8.applyMetaData(screenMetaData);
                return config8;
            // Catching every unlisted type means no captureType value leaves the method without a
            // camera setup and a config.
            default:
                // Generic front document with manual capture
                cameraSource.setPreviewParams(previewWidth, previewHeight, 2.5f);
                cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
                detector = new ManualDetectorProcessor(activity, previewWidth, previewHeight, 1, false, listener);
                cameraSource.setFrameProcessor(detector);
                CaptureConfig config5 = new CaptureConfig(R.string.bradenex_generic_front_capture_title, R.string.bradenex_generic_front_capture_subtitle, 1, false);
                if (screenMetaData != null) config5.applyMetaData(screenMetaData);
                return config5;
        }
    }

}
