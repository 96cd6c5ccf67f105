/*
 * Hosts the camera screen for one capture. It inflates the layout and builds a CaptureSession
 * around the preview frame. On each resume it copies the caller-set public fields into that
 * session, applies the session's CaptureConfig to the titles, marker and buttons, and starts the
 * camera in a new CameraSourcePreview. onPause and the cancel button stop the camera, onStop
 * releases it, and all three cancel the countdown. When the camera cannot be obtained or started,
 * the listener, cast to CaptureManager, gets error code ES201.
 */
package telleza;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jaltavan.CaptureManager;
import jaltavan.CaptureView;
import quarono.CaptureConfig;
import quarono.CaptureCountDownTimer;
import quarono.CaptureSession;
import io.bradenex.bradenex_library.R;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;
import io.bradenex.bradenex_library.capture.v2.camera.CameraSource;
import io.bradenex.bradenex_library.capture.v2.camera.CameraSourcePreview;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.io.IOException;

public final class CameraMLFragment extends Fragment implements CaptureView {
    /**
     * The host must assign these inputs before the fragment resumes, because onResume copies
     * metaData, the preview size and captureMode into the session.
     */
    public CaptureScreenMetaData metaData;
    public Integer previewWidth;
    public Integer previewHeight;
    public Integer captureMode;
    public CaptureSession viewModel;
    /**
     * Read only by onPause: while this is false and a listener is set, pausing dismisses the
     * capture.
     */
    public boolean paused;
    /**
     * Must be a CaptureManager, since every use casts it to that type.
     */
    public CaptureCallback captureListener;


    public CaptureCountDownTimer countDownTimer;
    /**
     * Set to false when the view is created and on every cancelCountDown.
     */
    public boolean capturing;

    /***
     * UI Elements and reference to UI Elements
     */
    public ProgressBar progressBar;
    public ImageButton captureButton;
    public FrameLayout previewFrame;
    public TextView titleView;
    public TextView subtitleView;
    public ImageButton cancelButton;
    public TextView liveInstructionView;
    public ImageView markerView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.ml_camera_fragment, container, false);
        progressBar = view.findViewById(R.id.ml_progress_bar);
        captureButton = view.findViewById(R.id.ml_capture_button);
        previewFrame = view.findViewById(R.id.ml_preview_frame_layout);
        titleView= view.findViewById(R.id.ml_camera_instructions_title_text_view);
        subtitleView = view.findViewById(R.id.ml_camera_instructions_subtitle_text_view);
        cancelButton = view.findViewById(R.id.ml_cancel_capture_image_button);
        liveInstructionView = view.findViewById(R.id.ml_camera_live_instructions_text_view);
        markerView = view.findViewById(R.id.ml_marker_image_view);
        capturing = false;
        // The session gets the host activity, the preview frame and this fragment as its
        // CaptureView, so it is built only after the views are found.
        viewModel = new CaptureSession(requireActivity(),previewFrame,this);

        bindClickListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // update data in view model

        viewModel.captureType = captureMode;
        // The inputs are copied before buildCaptureConfig so the config reflects the current
        // values.
        viewModel.previewWidth = previewWidth;
        viewModel.previewHeight = previewHeight;
        viewModel.screenMetaData = metaData;


        // prepare initial configuration
        CaptureConfig config = viewModel.buildCaptureConfig();
        // A null config leaves the titles, marker and buttons as they are. captureType 1 selects
        // the ID marker, 2 the face marker, and any other value keeps the current image.
        if (config != null) {
            titleView.setText(config.titleId);
            subtitleView.setText(config.subtitleId);
            switch (config.captureType) {
                case 1:
                    markerView.setImageResource(R.drawable.id_mark_with_animation);
                    break;
                case 2:
                    markerView.setImageResource(R.drawable.face_mark_with_animation_square);
                    break;
            }

            if (config.cancelButtonEnabled) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            // Automatic mode hides the manual capture button; otherwise the user triggers the
            // capture with it.
            if(config.automatic){
                captureButton.setVisibility(View.GONE);
            } else {
                captureButton.setVisibility(View.VISIBLE);
            }

        }

        // try to configure camera source
        if (viewModel.cameraSource == null) {
            // With no camera source, the listener receives ES201 and the countdown is cancelled;
            // the preview below is still built.
            Log.e("CameraMLViewModel", "CameraSource is null");
            ((CaptureManager) captureListener).onFailed(new BradenexError("ES201"), captureMode);
            cancelCountDown();
        }

        // attach the camera preview to the overlay
        viewModel.preview = new CameraSourcePreview(viewModel.activity, viewModel.cameraSource);
        // Each resume creates a new preview and adds it to the session's overlay.
        viewModel.overlay.addView(viewModel.preview);

        try {
            CameraSourcePreview preview = viewModel.preview;
            CameraSource cameraSource = viewModel.cameraSource;
            preview.cameraSource = cameraSource;
            // startRequested is cleared, and the camera starts only if the preview surface already
            // exists; otherwise this block starts nothing.
            preview.startRequested = false;
            if (cameraSource != null && preview.surfaceAvailable) {
                try {
                    cameraSource.setSurfaceHolder(preview.surfaceHolder);
                    preview.cameraSource.start();
                } catch (IOException e) {
                    Log.e("CameraSourcePreview", "surfaceCreated: error setting camera preview: ", e);
                    // Rethrown so the outer handler releases the camera and reports the failure.
                    throw e;
                }
            }
        } catch (Exception e){
            // Any start failure releases the camera, clears the session's reference and reports
            // ES201 to the listener.
            viewModel.cameraSource.release();
            viewModel.cameraSource = null;
            Log.e("CameraMLViewModel","Unable to start camera source.", e);
            ((CaptureManager) captureListener).onFailed(new BradenexError("ES201"), captureMode);
            cancelCountDown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen dismisses the capture with true as the second argument; the cancel
        // button passes false instead.
        if (!paused && captureListener != null) {
            ((CaptureManager) captureListener).dismiss(captureMode, true);
        }
        if(viewModel!=null) {
            CameraSourcePreview preview = viewModel.preview;
            // The camera is only stopped here; it is released in onStop.
            if (preview.cameraSource != null) {
                preview.cameraSource.stop();
            }
            preview.startRequested = false;
        }
        cancelCountDown();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("CameraMLFragment","onStop: ");
        // Releases the camera if the session holds one.
        if(viewModel!=null && viewModel.cameraSource != null)
        viewModel.cameraSource.release();
        cancelCountDown();
    }

    /***
     * Method to set markers to loading or normal state
     * @param isLoading
     */
    public void setMarkerAnimating(boolean isLoading) {
        // The marker drawable must be Animatable, as the animated marker resources set in onResume
        // and below are; any other drawable makes this cast throw.
        Animatable drawable = (Animatable) markerView.getDrawable();
        if (isLoading) {
            drawable.start();
        } else {
            // Stopping also cancels any countdown and reloads the marker image: captureMode 3 gets
            // the face marker, and any other mode gets the ID marker.
            drawable.stop();
            cancelCountDown();
            if (captureMode.intValue() == 3) {
                markerView.setImageResource(R.drawable.face_mark_with_animation_square);
            } else {
                markerView.setImageResource(R.drawable.id_mark_with_animation);
            }
        }
    }

    public void bindClickListeners() {
        captureButton.setOnClickListener(this::onCaptureClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void onCaptureClicked(View v) {
        if (viewModel != null) {
            // request a manual capture from the running detector
            if (viewModel.detector != null) {
                // A manual capture is only flagged on the detector's frame spec. With no detector
                // the flag is not set, but the button is still hidden and the progress bar shown.
                viewModel.detector.frameSpec.captureRequested = true;
            }
            captureButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void onCancelClicked(View v) {
        if (captureListener != null && viewModel != null) {
            ((CaptureManager) captureListener).dismiss(captureMode, false);
            CameraSourcePreview preview = viewModel.preview;
            if (preview.cameraSource != null) {
                preview.cameraSource.stop();
            }
            preview.startRequested = false;
            cancelCountDown();
        }
    }

    public void cancelCountDown() {
        // Works with no timer set; capturing is reset to false either way.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        capturing = false;
    }

}
