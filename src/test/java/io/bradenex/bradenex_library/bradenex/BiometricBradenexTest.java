/*
 * Runs each biometric job end to end through a freshly reset Bradenex against the stub backend.
 * Each test checks both the events a Probe records and the SDK's sequence state afterwards:
 * sequenceTracker.process, core.statusCode and, after a retry, core.succeeded. Most tests call
 * initialize first, because the later jobs need the session token it stores.
 */
package io.bradenex.bradenex_library.bradenex;

import static io.bradenex.bradenex_library.StubSupport.newBradenex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static stubs.device.CameraStandIn.picture;

import android.graphics.Bitmap;
import android.graphics.Color;

import io.bradenex.bradenex_library.Probe;
import io.bradenex.bradenex_library.api.result.BradenexResult;
import io.bradenex.bradenex_library.api.result.GenericIdExtractionResult;
import io.bradenex.bradenex_library.api.result.IdExtractionResult;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.api.result.VehicleLicenseExtractionResult;
import io.bradenex.bradenex_library.capture.CaptureResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The biometric jobs through Bradenex.getInstance, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class BiometricBradenexTest {

    private Bradenex bradenex;

    @Before
    public void setUp() throws Exception {
        // newBradenex clears the SDK's singletons first, so each test starts from a new instance.
        bradenex = newBradenex();
    }

    private static CaptureResult capture(int mode, Bitmap... images) {
        // Passes a resizable ArrayList copy rather than the fixed-size Arrays.asList view.
        return new CaptureResult(mode, new ArrayList<>(Arrays.asList(images)));
    }

    private void initialize() {
        Probe probe = new Probe();
        bradenex.initialize(probe);
        // Blocks until the initialize result arrives, so the token is stored before the next job
        // starts.
        probe.await("result");
    }

    @Test
    public void initializeStoresTheSessionTokenAndMovesToExtraction() {
        Probe probe = new Probe();
        bradenex.initialize(probe);
        assertEquals("result", probe.await("result"));
        String token = ((InitializationResult) probe.result).getToken();
        assertNotNull(token);
        // The token lives in the static BradenexBase.token; the refused-token test overwrites it
        // there to make a later job fail.
        assertEquals(token, BradenexBase.token);
        // After initialize, the flow expects extraction and sits at status 2.
        assertEquals("extract", bradenex.core.sequenceTracker.process);
        assertEquals(2, bradenex.core.statusCode);
    }

    @Test
    public void aRefusedApiKeyIsATerminationError() throws Exception {
        bradenex = newBradenex("wrong-key");
        Probe probe = new Probe();
        bradenex.initialize(probe);
        assertEquals("failure:ES102", probe.await("failure"));
        // A refused key leaves the core at status 1, the initialize step.
        assertEquals(1, bradenex.core.statusCode);
    }

    @Test
    public void idCardFrontAndBackAreUploadedAndExtracted() {
        initialize();
        Probe front = new Probe();
        // Mode 1 sends the front side, here two images in one call.
        bradenex.extractId(capture(1, picture(400, 300, 50, 50, 350, 250), picture(400, 300, 60, 50, 350, 250)), front);
        front.await("result");
        // The order is exact: one progress event per image, then the upload total, then the
        // result.
        assertEquals(Arrays.asList("progress:1/2", "progress:2/2", "uploaded:2", "result"), front.events);
        IdExtractionResult frontResult = (IdExtractionResult) front.result;
        assertEquals("id_front", frontResult.getData().get("document_type"));
        assertEquals("extract", frontResult.getNextProcess());

        Probe back = new Probe();
        // Mode 2 sends the back side, after which the next process is match.
        bradenex.extractId(capture(2, picture(400, 300, 40, 40, 300, 200)), back);
        back.await("result");
        assertEquals("id_back", ((BradenexResult) back.result).getData().get("document_type"));
        assertEquals("match", bradenex.core.sequenceTracker.process);
    }

    @Test
    public void genericDocumentIsExtracted() {
        initialize();
        Probe probe = new Probe();
        bradenex.extractGenericId(capture(5, picture(400, 300, 50, 50, 350, 250)), probe);
        probe.await("result");
        assertEquals("generic_front", ((GenericIdExtractionResult) probe.result).getData().get("document_type"));
    }

    @Test
    public void vehicleLicenceIsExtracted() {
        initialize();
        Probe probe = new Probe();
        bradenex.extractVehicleLicense(capture(7, picture(400, 300, 50, 50, 350, 250)), probe);
        probe.await("result");
        assertEquals("vehicle_license_front", ((VehicleLicenseExtractionResult) probe.result).getData().get("document_type"));
    }

    @Test
    public void anUnreadableDocumentSendsTheFlowBackToTheFrontCapture() {
        initialize();
        Bitmap blank = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        Probe probe = new Probe();
        bradenex.extractId(capture(1, blank), probe);
        // An unreadable document still comes back as a result, not a failure, and its error codes
        // include E6129.
        probe.await("result");
        assertTrue(((BradenexResult) probe.result).getErrorCode().contains("E6129"));
        // E6129 sends the flow back to front extraction at status 2 and marks the step as not
        // succeeded.
        assertEquals("extract", bradenex.core.sequenceTracker.process);
        assertEquals(2, bradenex.core.statusCode);
        assertEquals(Boolean.FALSE, bradenex.core.succeeded);
    }

    @Test
    public void aRefusedSessionTokenSendsTheFlowBackToInitialize() {
        initialize();
        // Replacing the static token makes the backend refuse the session; ES102 then resets the
        // flow to initialize at status 1.
        BradenexBase.token = "expired-token";
        Probe probe = new Probe();
        bradenex.extractId(capture(1, picture(400, 300, 50, 50, 350, 250)), probe);
        assertEquals("failure:ES102", probe.await("failure"));
        assertEquals("initialize", bradenex.core.sequenceTracker.process);
        assertEquals(1, bradenex.core.statusCode);
    }
}
