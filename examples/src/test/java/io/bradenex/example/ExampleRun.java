/*
 * Acts out the user and the device for each step the example waits on. It blocks with until until
 * the app reaches a step, injects the event for that step, and moves on. First it waits for the
 * backend to assign a flash-call caller, then writes that caller as a missed call. Then it finds
 * each resumed capture screen by its mode and feeds it camera frames. It ends once the activity's
 * finished flag is set.
 */
package io.bradenex.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.CallLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.StubBackend;
import stubs.device.CallLogStandIn;
import stubs.device.CameraStandIn;
import telleza.CameraMLFragment;

/**
 * Runs the example app under Robolectric against the stub backend, playing the phone's part: the
 * flash call arrives as a missed call, the user shows the passport and presses the capture button,
 * then looks into the front camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * Passed to the app as its phone extra, and later used to ask the stub backend which caller it
     * assigned to this number.
     */
    private static final String PHONE = "+15550100200";

    @Test
    public void run() throws Exception {
        // The user, password and API key match the extras put in the intent below.
        StubBackend backend = StubBackend.start(0, Map.of("demo", "demo-password"), List.of("demo-key"));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric denies these permissions until they are granted, and the app needs both the
        // camera and the call log.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CALL_LOG);
        CameraStandIn.install();
        // Registers CallLogStandIn under the call log's authority, so call log queries made
        // through the content resolver reach it.
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        Intent intent = new Intent(app, ExampleActivity.class)
                .putExtra(ExampleActivity.BASE_URL, backend.url())
                .putExtra(ExampleActivity.API_KEY, "demo-key")
                .putExtra(ExampleActivity.USER, "demo")
                .putExtra(ExampleActivity.PASSWORD, "demo-password")
                .putExtra(ExampleActivity.PHONE, PHONE)
                .putExtra(ExampleActivity.EMAIL, "jane.doe@gmail.com");
        // setup drives the activity through create, start and resume, so onCreate has already
        // started the chain when this returns.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();

        // Returns once verifyNumber has reached the backend and a caller has been assigned for the
        // phone number.
        String caller = until(() -> backend.callerFor(PHONE));
        // Moves the main looper's clock on by one second before the missed call is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CallLogStandIn.missedCall(app, caller);

        CameraMLFragment passport = until(() -> captureScreen(activity, 4));
        CameraStandIn.createSurface(passport.viewModel.preview);
        // The button is pressed first, and then a single frame is shown to the passport camera.
        passport.captureButton.performClick();
        CameraStandIn.show(passport.viewModel.cameraSource.camera, CameraStandIn.picture(800, 600, 100, 150, 700, 450));

        CameraMLFragment selfie = until(() -> captureScreen(activity, 3));
        CameraStandIn.createSurface(selfie.viewModel.preview);
        Bitmap face = CameraStandIn.picture(700, 900, 150, 330, 550, 570);
        // Shows up to 12 frames, advancing the looper 600 ms after each (at most 7.2 s of looper
        // time). It stops early once the selfie screen is no longer resumed.
        for (int i = 0; i < 12 && selfie.isResumed(); i++) {
            CameraStandIn.show(selfie.viewModel.cameraSource.camera, face);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // Fails the test if the chain stopped on an error, because finished then never becomes
        // true.
        until(() -> activity.finished ? true : null);
        backend.close();
    }

    private static CameraMLFragment captureScreen(ExampleActivity activity, int captureMode) {
        // Takes the first resumed CameraMLFragment. It returns null when that fragment is in
        // another mode, so until keeps waiting instead of mistaking the passport screen for the
        // selfie screen.
        Object fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CameraMLFragment && f.isResumed()).findFirst().orElse(null);
        return fragment != null && ((CameraMLFragment) fragment).captureMode == captureMode ? (CameraMLFragment) fragment : null;
    }

    /** Runs the app's main looper until the value is there; the backend answers on other threads. */
    private static <T> T until(Supplier<T> value) throws InterruptedException {
        // Up to 3000 rounds, each draining the main looper and then sleeping 10 ms, which is about
        // 30 s of sleep before giving up.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        // fail throws, so the return below it is reached only in the compiler's eyes.
        fail("the example did not get that far");
        return null;
    }
}
