/*
 * Runs the SDK steps as a chain of callbacks: each success handler prints its result and starts
 * the next step, and each failure handler only prints, so the chain stops at the first error. The
 * steps read their inputs from the launching intent's extras when they run, not once up front.
 * Initialize stores the session token for the social check. The capture mode passed to capture
 * decides whether the captured images go to passport extraction (4) or to the face match. The
 * finished flag is set only by the face match's two outcomes, so a chain that stopped earlier
 * leaves it false.
 */
package io.bradenex.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.api.callbacks.PassportExtractionCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.BradenexResult;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.bradenex.Bradenex;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.errors.BradenexError;
import io.bradenex.bradenex_library.nbv_core.initialize.InitializeNBVCallback;
import io.bradenex.bradenex_library.nbv_core.initialize.InitializeNBVResult;
import io.bradenex.bradenex_library.nbv_core.services.flash_calls.NumberVerificationCallback;
import io.bradenex.bradenex_library.nbv_core.services.flash_calls.NumberVerificationResult;
import io.bradenex.bradenex_library.nbv_core.services.social_media.SocialMediaExtractionCallback;
import io.bradenex.bradenex_library.nbv_core.services.social_media.SocialMediaExtractionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The example app: one screen that runs the SDK's jobs in turn, printing each result or error as
 * it arrives: initialize, initializeNBV, verifySocial, verifyNumber, a passport capture and its
 * extraction, a selfie capture and the face match. The backend, its API key, the NBV account, the
 * phone number and the email come in the intent.
 */
public class ExampleActivity extends FragmentActivity {

    /**
     * Extra keys that the launcher puts in the intent; each is read with getStringExtra by the
     * step that needs it, and a missing extra reaches the SDK as null.
     */
    public static final String BASE_URL = "baseUrl";
    public static final String API_KEY = "apiKey";
    public static final String USER = "user";
    public static final String PASSWORD = "password";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";

    /** Set when the last job has answered. */
    public volatile boolean finished;

    /**
     * Created in onCreate and used by every later step, so no step may run before onCreate.
     */
    private Bradenex bradenex;
    /**
     * Generated id of the root FrameLayout; startCapture gets it as the container for the capture
     * screen.
     */
    private int container;
    /**
     * Set from the initialize answer; in this activity only verifySocial sends it.
     */
    private String sessionToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        // The layout is built in code and has no id from XML, so one is generated for startCapture
        // to name the container.
        container = View.generateViewId();
        layout.setId(container);
        setContentView(layout);

        Intent intent = getIntent();
        bradenex = Bradenex.getInstance(this, intent.getStringExtra(BASE_URL), intent.getStringExtra(API_KEY));
        // Starts the chain; every other step runs only from inside a success callback that comes
        // after this one.
        bradenex.initialize(new BradenexCallback<InitializationResult>() {
            @Override
            public void onResult(InitializationResult result) {
                // Stored before initializeNbv is called, so the token is in place by the time
                // verifySocial reads it.
                sessionToken = result.getToken();
                print("initialize: session " + sessionToken + ", next " + result.getNextProcess());
                initializeNbv();
            }

            @Override
            public void onFailure(BradenexError error) {
                // The chain ends here: no later step runs and finished stays false.
                print("initialize failed: " + error);
            }
        });
    }

    private void initializeNbv() {
        bradenex.initializeNBV(getIntent().getStringExtra(USER), getIntent().getStringExtra(PASSWORD),
                new InitializeNBVCallback() {
                    @Override
                    public void onSuccess(InitializeNBVResult result) {
                        print("initializeNBV: access token " + result.getAccessToken());
                        verifySocial();
                    }

                    @Override
                    public void onFailed(BradenexError error) {
                        print("initializeNBV failed: " + error);
                    }

                    // The example ignores progress and attempt-expiry reports for this step; only
                    // verifyNumber prints them.
                    @Override
                    public void onProcessing(boolean processing) {
                    }

                    @Override
                    public void onAttemptFailure() {
                    }
                });
    }

    private void verifySocial() {
        // The three platforms checked for the email. They are copied into a new ArrayList before
        // the call.
        List<String> platforms = List.of("google", "github", "linkedin");
        bradenex.verifySocial(sessionToken, getIntent().getStringExtra(EMAIL), new ArrayList<>(platforms),
                new SocialMediaExtractionCallback() {
                    @Override
                    public void onSuccess(SocialMediaExtractionResult result) {
                        print("verifySocial: " + result.getUserEmail() + " free " + result.getFree()
                                + ", score " + result.getScore());
                        // Prints one line for each platform entry in the answer, with its
                        // registration flag and match result.
                        for (SocialMediaExtractionResult.Social social : result.getSocialArrayList()) {
                            print("  " + social.getPlatform() + ": registered " + social.getIsRegistered()
                                    + ", " + social.getMatchResult());
                        }
                        // The number check starts only after every platform line has been printed.
                        verifyNumber();
                    }

                    @Override
                    public void onFailed(BradenexError error) {
                        print("verifySocial failed: " + error);
                    }

                    @Override
                    public void onProcessing(boolean processing) {
                    }

                    @Override
                    public void onAttemptFailure() {
                    }
                });
    }

    private void verifyNumber() {
        // The verification call is posted to the main thread, whichever thread the social callback
        // ran on.
        runOnUiThread(() -> bradenex.verifyNumber(getIntent().getStringExtra(PHONE), new NumberVerificationCallback() {
            @Override
            public void onProcessing(boolean processing) {
                // Reports that the SDK is waiting for the flash call; in ExampleRun, the missed
                // call written to the call log lets it finish.
                print("verifyNumber: processing " + processing + ", waiting for the flash call");
            }

            @Override
            public void onSuccess(NumberVerificationResult result) {
                print("verifyNumber: " + result.getPhoneNumber() + " verified by the call from "
                        + result.getMissedCallNumber());
                // Next comes the passport capture (mode 4), posted to the main thread, where the
                // capture fragment is shown.
                runOnUiThread(() -> capture(4));
            }

            @Override
            public void onAttemptFailure() {
                // The chain stops after an expired attempt; there is no retry.
                print("verifyNumber: the attempt expired");
            }

            @Override
            public void onFailed(BradenexError error) {
                print("verifyNumber failed: " + error);
            }
        }));
    }

    /** Shows the capture screen for a passport (4) or a selfie (3). */
    private void capture(int captureMode) {
        // The container id places the capture screen inside this activity's own layout.
        bradenex.startCapture(getSupportFragmentManager(), container, captureMode, 0, 0, null, new CaptureCallback() {
            @Override
            public void onCaptured(CaptureResult result) {
                print("capture " + captureMode + ": " + result.getImages().size() + " image(s)");
                // Picks the next step from the mode this capture was started with. For example,
                // capture(4) leads to extractPassport, which then calls capture(3), and that
                // result goes to faceMatch.
                if (captureMode == 4) {
                    extractPassport(result);
                } else {
                    faceMatch(result);
                }
            }

            @Override
            public void onFailed(BradenexError error, int mode) {
                print("capture " + mode + " failed: " + error);
            }

            @Override
            public void onCancelled(int mode) {
                print("capture " + mode + " cancelled");
            }

            @Override
            public void onTimeout() {
                // Only prints; ExampleRun answers this kind of prompt by pressing the capture
                // button.
                print("capture " + captureMode + ": no capture yet, press the capture button");
            }
        });
    }

    private void extractPassport(CaptureResult passport) {
        bradenex.extractPassport(passport, new PassportExtractionCallback() {
            @Override
            public void onUploadProgress(int total, int current) {
                // Called once per uploaded image with a count that starts at 1. With two images it
                // prints "uploaded 1 of 2" and then "uploaded 2 of 2".
                print("extractPassport: uploaded " + current + " of " + total);
            }

            @Override
            public void onUploadingDone(int total) {
            }

            @Override
            public void onResult(BaseBradenexResult result) {
                // The callback declares BaseBradenexResult, so the answer is cast to reach getData
                // and getNextProcess.
                BradenexResult extraction = (BradenexResult) result;
                print("extractPassport: " + extraction.getData() + ", next " + extraction.getNextProcess());
                // Next comes the selfie capture (mode 3), posted to the main thread.
                runOnUiThread(() -> capture(3));
            }

            @Override
            public void onFailure(BradenexError error) {
                print("extractPassport failed: " + error);
            }
        });
    }

    private void faceMatch(CaptureResult selfie) {
        bradenex.faceMatch(selfie, new FaceMatchCallback() {
            @Override
            public void onUploadProgress(int total, int current) {
                print("faceMatch: uploaded " + current + " of " + total);
            }

            @Override
            public void onUploadingDone(int total) {
            }

            @Override
            public void onResult(BaseBradenexResult result) {
                print("faceMatch: " + ((BradenexResult) result).getData());
                // Set on success and on failure alike, so the test's wait ends either way. The
                // field is volatile so another thread sees the write.
                finished = true;
            }

            @Override
            public void onFailure(BradenexError error) {
                print("faceMatch failed: " + error);
                finished = true;
            }
        });
    }

    private static void print(String line) {
        // The prefix sets the example's lines apart from other output.
        System.out.println("[example] " + line);
    }
}
