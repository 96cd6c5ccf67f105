/*
 * Drives startCapture inside a Robolectric FragmentActivity, feeding a shadow camera with
 * synthetic pictures, then checks the CaptureResult, the fragment's buttons and the SDK's status.
 * start commits the capture fragment and creates its preview surface, which starts the camera.
 * feed then shows frames under virtual time until a capture is reported. One test continues
 * through passport extraction, the selfie, face match and transliteration; the last walks the
 * checks a capture must pass before it opens.
 */
package io.bradenex.bradenex_library.capture;

import static io.bradenex.bradenex_library.StubSupport.newBradenex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.device.CameraStandIn.picture;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.bradenex.bradenex_library.Probe;
import io.bradenex.bradenex_library.api.result.BradenexResult;
import io.bradenex.bradenex_library.bradenex.Bradenex;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import stubs.device.CameraStandIn;
import telleza.CameraMLFragment;

/** startCapture in an app's FragmentActivity, with a shadow camera fed frames made here. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private Bradenex bradenex;
    private FragmentActivity activity;
    private int container;

    @Before
    public void setUp() throws Exception {
        bradenex = newBradenex();
        // setup() takes the activity through its lifecycle to resumed, so fragments can be added
        // to it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        // The generated id lets startCapture place its fragment into this layout.
        container = View.generateViewId();
        layout.setId(container);
        activity.setContentView(layout);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraStandIn.install();
    }

    private void initialize() {
        Probe probe = new Probe();
        bradenex.initialize(probe);
        probe.await("result");
    }

    /** Starts the capture and, as the device does once the preview surface exists, the camera. */
    private CameraMLFragment start(int mode, CaptureScreenMetaData metaData, Probe probe) {
        bradenex.startCapture(activity.getSupportFragmentManager(), container, mode, 0, 0, metaData, probe);
        // Idling runs the fragment transaction, so captureManager.fragment and its preview exist
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        CameraMLFragment fragment = bradenex.core.captureManager.fragment;
        // Creating the surface is what starts the camera source; without it, no frames reach the
        // capture.
        CameraStandIn.createSurface(fragment.viewModel.preview);
        return fragment;
    }

    /** Shows the camera the picture, a frame every 600 ms, until the capture ends. */
    private static CaptureResult feed(CameraMLFragment fragment, Bitmap picture, Probe probe) {
        // Shows at most 12 frames 600 ms of virtual time apart, about 7.2 s in all, and stops
        // early once a capture is recorded.
        for (int i = 0; i < 12 && !probe.events.contains("captured"); i++) {
            CameraStandIn.show(fragment.viewModel.cameraSource.camera, picture);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // await still runs afterwards, so a capture that never comes fails the test and lists the
        // events seen.
        probe.await("captured");
        return (CaptureResult) probe.result;
    }

    @Test
    public void anIdCardIsCapturedAutomatically() {
        initialize();
        Probe probe = new Probe();
        CameraMLFragment fragment = start(1, null, probe);
        // Mode 1 captures automatically, so its button is hidden.
        assertEquals(View.GONE, fragment.captureButton.getVisibility());
        CaptureResult result = feed(fragment, picture(800, 600, 100, 150, 700, 450), probe);
        assertEquals(1, result.getCaptureMode());
        // The ID capture yields two images and moves the status to 3; the fragment is then being
        // removed or already detached.
        assertEquals(2, result.getImages().size());
        assertEquals(3, bradenex.core.statusCode);
        assertTrue(fragment.isRemoving() || !fragment.isAdded());
    }

    @Test
    public void passportAndSelfieCapturesLeadThroughMatchAndTransliterationToTheEnd() {
        initialize();
        Probe passport = new Probe();
        CameraMLFragment fragment = start(4, null, passport);
        // Mode 4 shows the capture button; keeping the page in view for 15 s without pressing it
        // produces a timeout event.
        assertEquals(View.VISIBLE, fragment.captureButton.getVisibility());
        Bitmap page = picture(800, 600, 100, 150, 700, 450);
        CameraStandIn.show(fragment.viewModel.cameraSource.camera, page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(passport.events.contains("timeout"));
        // After the click the same page is captured, and its first image keeps the 800-pixel frame
        // width.
        fragment.captureButton.performClick();
        CaptureResult pages = feed(fragment, page, passport);
        assertEquals(800, pages.getImages().get(0).getWidth());

        Probe extraction = new Probe();
        bradenex.extractPassport(pages, extraction);
        extraction.await("result");
        assertEquals("match", ((BradenexResult) extraction.result).getNextProcess());
        // Passport extraction moves the flow to match, at status 6.
        assertEquals(6, bradenex.core.statusCode);

        Probe selfie = new Probe();
        fragment = start(3, null, selfie);
        // Mode 3, the selfie, yields three images.
        CaptureResult faces = feed(fragment, picture(700, 900, 150, 330, 550, 570), selfie);
        assertEquals(3, faces.getImages().size());

        Probe match = new Probe();
        bradenex.faceMatch(faces, match);
        match.await("result");
        BradenexResult matchResult = (BradenexResult) match.result;
        assertEquals("transliterate", matchResult.getNextProcess());
        // overallStatus follows the stub's match answer: 4 when data.match is the string "true",
        // otherwise 3.
        assertEquals("true".equals(matchResult.getData().get("match")) ? 4 : 3, bradenex.core.overallStatus);

        Probe transliteration = new Probe();
        bradenex.transliterate(transliteration);
        transliteration.await("result");
        assertEquals("PASSPORT", ((BradenexResult) transliteration.result).getData().get("document_type"));
        // Transliteration ends the flow at status 8.
        assertEquals(8, bradenex.core.statusCode);
    }


    @Test
    public void theCancelButtonCancelsTheCapture() {
        initialize();
        Probe probe = new Probe();
        // Metadata with true as its third argument shows the cancel button; cancelling reports
        // mode 4 and leaves the status at 2.
        CameraMLFragment fragment = start(4, new CaptureScreenMetaData(null, null, true), probe);
        assertEquals(View.VISIBLE, fragment.cancelButton.getVisibility());
        fragment.cancelButton.performClick();
        assertEquals("cancelled:4", probe.await("cancelled"));
        assertEquals(2, bradenex.core.statusCode);
    }

    @Test
    public void aCaptureNeedsACameraTheCameraPermissionAndItsTurnInTheSequence() {
        Probe probe = new Probe();
        bradenex.startCapture(activity.getSupportFragmentManager(), container, 1, 0, 0, null, probe);
        // Before initialize, a capture is not yet due in the sequence, so it fails with ES205.
        assertEquals("failed:ES205:1", probe.await("failed"));

        initialize();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        probe = new Probe();
        bradenex.startCapture(activity.getSupportFragmentManager(), container, 1, 0, 0, null, probe);
        // With the camera denied, mode 1 gets ES202 but mode 3 still gets ES205, so the sequence
        // check runs before the permission check.
        assertEquals("failed:ES202:1", probe.await("failed"));
        probe = new Probe();
        bradenex.startCapture(activity.getSupportFragmentManager(), container, 3, 0, 0, null, probe);
        assertEquals("failed:ES205:3", probe.await("failed"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission back but no cameras registered, starting the preview fails with
        // ES201 through CameraSourcePreview's catch.
        ShadowCamera.clearCameraInfo();
        probe = new Probe();
        start(1, null, probe);
        assertEquals("failed:ES201:1", probe.await("failed"));
    }
}
