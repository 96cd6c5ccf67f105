package io.bradenex.bradenex_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    @Test
    public void cameraFragmentLayoutHasItsViews() {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(app).inflate(R.layout.ml_camera_fragment, null);

        assertTrue(root.findViewById(R.id.ml_preview_frame_layout) instanceof FrameLayout);
        assertTrue(root.findViewById(R.id.ml_camera_instructions_title_text_view) instanceof TextView);
        assertTrue(root.findViewById(R.id.ml_camera_instructions_subtitle_text_view) instanceof TextView);
        assertTrue(root.findViewById(R.id.ml_camera_live_instructions_text_view) instanceof TextView);
        assertTrue(root.findViewById(R.id.ml_marker_image_view) instanceof ImageView);
        assertTrue(root.findViewById(R.id.ml_capture_button) instanceof ImageButton);
        assertTrue(root.findViewById(R.id.ml_cancel_capture_image_button) instanceof ImageButton);
        View progress = root.findViewById(R.id.ml_progress_bar);
        assertTrue(progress instanceof ProgressBar);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void modelAssetsAreReadable() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("id_front.tflite")) {
            assertTrue(in.read() >= 0);
        }
    }
}
