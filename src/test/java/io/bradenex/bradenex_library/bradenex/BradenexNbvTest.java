package io.bradenex.bradenex_library.bradenex;

import static io.bradenex.bradenex_library.StubSupport.PASSWORD;
import static io.bradenex.bradenex_library.StubSupport.USER;
import static io.bradenex.bradenex_library.StubSupport.backend;
import static io.bradenex.bradenex_library.StubSupport.newBradenex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CallLog;

import io.bradenex.bradenex_library.NbvProbe;
import io.bradenex.bradenex_library.Probe;
import io.bradenex.bradenex_library.nbv_core.services.social_media.SocialMediaExtractionResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jaldador.CallLogObserver;
import stubs.device.CallLogStandIn;

/** Number-based verification through Bradenex.getInstance, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class BradenexNbvTest {

    private Application app;
    private Bradenex bradenex;
    /**
     * A phone number that varies by run: an 8-digit suffix from 10,000,000 to 99,999,999 after
     * +4915. For nanoTime % 90,000,000 = 1,234,567 it is +491511234567.
     */
    private final String phone = "+4915" + (10_000_000 + System.nanoTime() % 90_000_000);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bradenex = newBradenex();
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
    }

    private NbvProbe.Init initializeNbv(String user, String password) {
        NbvProbe.Init probe = new NbvProbe.Init();
        bradenex.initializeNBV(user, password, probe);
        return probe;
    }

    /** Both sessions an app opens before verifying: the biometric one (its token) and the NBV login. */
    private void initializeBoth() {
        Probe biometric = new Probe();
        bradenex.initialize(biometric);
        biometric.await("result");
        // The NBV login's success is awaited too, so both sessions exist before any verification
        // starts.
        initializeNbv(USER, PASSWORD).await("success");
    }

    @Test
    public void initializeNbvLogsInAndReportsItsErrors() {
        NbvProbe.Init probe = initializeNbv(USER, PASSWORD);
        probe.await("success");
        assertNotNull(probe.result.getAccessToken());
        assertNotNull(probe.result.getRefreshToken());

        // Input checks: an empty user gives ESN-102, an empty password ESN-103 and a wrong
        // password ESN-101.
        assertEquals("failed:ESN-102", initializeNbv("", PASSWORD).await("failed"));
        assertEquals("failed:ESN-103", initializeNbv(USER, "").await("failed"));
        assertEquals("failed:ESN-101", initializeNbv(USER, "wrong").await("failed"));
        // Dropping the network comes last because it stays dropped for the rest of the test; the
        // same valid login then fails with ESN-105.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("failed:ESN-105", initializeNbv(USER, PASSWORD).await("failed"));
    }

    @Test
    public void verifyNumberSucceedsWhenTheFlashCallArrives() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        initializeBoth();
        NbvProbe.Number probe = new NbvProbe.Number();
        bradenex.verifyNumber(phone, probe);
        // processing:true is recorded synchronously inside verifyNumber, and the call-log observer
        // is already registered by then.
        assertEquals("processing:true", probe.events.get(0));
        assertTrue(CallLogObserver.registered);

        String caller = flashCaller();
        // A missed call from the number the backend dialled completes the attempt; success carries
        // both numbers and unregisters the observer.
        CallLogStandIn.missedCall(app, caller);
        probe.await("success");
        assertEquals(phone, probe.result.getPhoneNumber());
        assertEquals(caller, probe.result.getMissedCallNumber());
        assertFalse(CallLogObserver.registered);
    }

    @Test
    public void aMissedCallFromAnotherNumberFailsTheVerification() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        initializeBoth();
        NbvProbe.Number probe = new NbvProbe.Number();
        bradenex.verifyNumber(phone, probe);
        flashCaller();
        // A missed call from a different number ends the attempt with ESN-109 and also unregisters
        // the observer.
        CallLogStandIn.missedCall(app, "+15559999999");
        assertEquals("failed:ESN-109", probe.await("failed"));
        assertFalse(CallLogObserver.registered);
    }

    /** The number the backend's flash call to the phone came from, once it has been made. */
    private String flashCaller() throws Exception {
        String caller = null;
        // Polls the backend up to 2000 times at 10 ms intervals, about 20 seconds, for the caller
        // recorded for this phone; the result stays null if no call was made.
        for (int i = 0; i < 2000 && caller == null; i++) {
            Thread.sleep(10);
            caller = backend().callerFor(phone);
        }
        // Lets a second of virtual main-looper time pass, so work the SDK posted there runs before
        // the test adds the missed call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return caller;
    }

    @Test
    public void verifyNumberReportsItsErrors() {
        NbvProbe.Number probe = new NbvProbe.Number();
        bradenex.verifyNumber(phone, probe);
        // Without READ_CALL_LOG the job fails at once with ESN-201, right after processing:true,
        // so the full list is compared without await.
        assertEquals(Arrays.asList("processing:true", "failed:ESN-201"), probe.events);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        probe = new NbvProbe.Number();
        // With the permission granted, a number with no plus and 7 digits and a number with a plus
        // and 17 digits both give ESN-202.
        bradenex.verifyNumber("4915123", probe);
        assertEquals("failed:ESN-202", probe.await("failed"));
        probe = new NbvProbe.Number();
        bradenex.verifyNumber("+49151234567890123", probe);
        assertEquals("failed:ESN-202", probe.await("failed"));

        probe = new NbvProbe.Number();
        // A plus with 15 digits passes that check and, with no session open, fails with ESN-106.
        bradenex.verifyNumber("+491512345678901", probe);
        assertEquals("failed:ESN-106", probe.await("failed"));

        // With only the NBV login and no biometric initialize, the same job fails with ESN-104.
        initializeNbv(USER, PASSWORD).await("success");
        probe = new NbvProbe.Number();
        bradenex.verifyNumber(phone, probe);
        assertEquals("failed:ESN-104", probe.await("failed"));
    }

    @Test
    public void aSecondVerificationWhileOneRunsIsRefused() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        initializeBoth();
        bradenex.verifyNumber(phone, new NbvProbe.Number());
        NbvProbe.Number second = new NbvProbe.Number();
        bradenex.verifyNumber(phone, second);
        // A second call during a running attempt only reports processing:false, with no failure
        // event.
        assertEquals(Arrays.asList("processing:false"), second.events);
    }

    @Test
    public void theVerificationTimeoutIsAtLeastOneMinuteAndEndsTheAttempt() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        initializeBoth();
        // A 1 s timeout is raised to a minute: there is nothing at 59 s, and attempt-failed
        // appears by 61 s.
        bradenex.setPhoneVerificationTimeout(1000);
        NbvProbe.Number probe = new NbvProbe.Number();
        bradenex.verifyNumber(phone, probe);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(probe.events.contains("attempt-failed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(probe.events.contains("attempt-failed"));

        // A 90 s timeout is kept: there is nothing at 61 s, and attempt-failed appears by 91 s.
        // This second attempt is accepted, so the first attempt-failed ended the earlier one.
        bradenex.setPhoneVerificationTimeout(90_000);
        probe = new NbvProbe.Number();
        bradenex.verifyNumber(phone, probe);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(probe.events.contains("attempt-failed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(probe.events.contains("attempt-failed"));
    }

    @Test
    public void verifySocialReturnsTheEmailAndOneEntryPerPlatform() {
        initializeBoth();
        NbvProbe.Social probe = new NbvProbe.Social();
        // Success returns the email, a free flag and one entry per requested platform, in the
        // order requested.
        bradenex.verifySocial("previous", "jane.doe@gmail.com", new ArrayList<>(List.of("google", "github")), probe);
        probe.await("success");
        SocialMediaExtractionResult result = probe.result;
        assertEquals("jane.doe@gmail.com", result.getUserEmail());
        assertEquals(Boolean.TRUE, result.getFree());
        assertEquals(2, result.getSocialArrayList().size());
        assertEquals("github", result.getSocialArrayList().get(1).getPlatform());

        probe = new NbvProbe.Social();
        // An address with capitals, a plus tag and a hyphenated, digit-bearing domain is accepted
        // too.
        bradenex.verifySocial("previous", "Jane.Doe+id@mail.example-1.com", new ArrayList<>(List.of("google")), probe);
        probe.await("success");
    }

    @Test
    public void verifySocialReportsItsErrors() {
        // A bad email (ESN-301) and an unaccepted platform (ESN-303) are rejected before either
        // session exists.
        assertEquals("failed:ESN-301", social("previous", "not-an-email", "google"));
        assertEquals("failed:ESN-303", social("previous", "jane@example.com", "myspace"));
        initializeNbv(USER, PASSWORD).await("success");
        // With only the NBV login the job gives ESN-104; once the biometric session also exists,
        // an empty previous token gives ESN-302.
        assertEquals("failed:ESN-104", social("previous", "jane@example.com", "google"));
        Probe biometric = new Probe();
        bradenex.initialize(biometric);
        biometric.await("result");
        assertEquals("failed:ESN-302", social("", "jane@example.com", "google"));
    }

    private String social(String previousToken, String email, String platform) {
        NbvProbe.Social probe = new NbvProbe.Social();
        bradenex.verifySocial(previousToken, email, new ArrayList<>(List.of(platform)), probe);
        return probe.await("failed");
    }
}
