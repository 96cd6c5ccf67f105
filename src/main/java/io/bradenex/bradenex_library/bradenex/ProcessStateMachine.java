/*
 * Tracks which server process comes next and the numeric step of a document flow for the callback
 * wrappers. On each result, a wrapper calls updateFromResult to choose the next process and then
 * advance with the outcome to compute the new step. tryTransition is a separate check that accepts
 * only a few moves.
 */
package io.bradenex.bradenex_library.bradenex;

import io.bradenex.bradenex_library.api.result.BradenexResult;

import java.util.ArrayList;

/**
 * Tracks the next server-side process and the numeric step of the document flow.
 */
public final class ProcessStateMachine {

    private static final String PROCESS_INITIALIZE = "initialize";
    private static final String PROCESS_EXTRACT    = "extract";
    private static final String PROCESS_MATCH      = "match";
    private static final String PROCESS_TRANSLITERATE = "transliterate";

    /** Error code after which the flow goes back to extraction. */
    private static final String ERROR_CODE_RETRY_EXTRACT = "E6129";

    public String process = PROCESS_INITIALIZE;
    public int state = 1;

    /**
     * Set when extraction moves from step 2 to 3; cleared whenever the flow resets to step 1 or
     * finishes at step 8.
     */
    public boolean extractionStarted;

    /**
     * Accepts 3 to 2, 5 to 4, 7 to 6, a repeat of the current step, or 10 from any step but 1
     * while extraction has not started. Anything else returns false and leaves the step as it was.
     * For example, at step 3 the value 2 is accepted and 4 is refused.
     */
    public final boolean tryTransition(int newState) {
        boolean residenceTransition   = newState == 2  && state == 3;
        boolean validityTransition    = newState == 4  && state == 5;
        boolean barcodeExtracted     = newState == 6  && state == 7;
        boolean terminalWithoutExtract = newState == 10 && state != 1 && !extractionStarted;
        boolean idempotentRepeat    = state == newState;

        if (residenceTransition || validityTransition || barcodeExtracted || terminalWithoutExtract || idempotentRepeat) {
            state = newState;
            return true;
        }
        return false;
    }

    public final int advance(Boolean success) {
        int newStatusCode = state;
        // A null or initialize process yields step 1, whatever the outcome.
        if (process == null || process.equals(PROCESS_INITIALIZE)) {
            newStatusCode    = 1;
            extractionStarted = false;
        } else if (success != null && success) {
            if (newStatusCode == 1 && process.equals(PROCESS_EXTRACT)) {
                newStatusCode = 2;
            } else if (newStatusCode == 2 && process.equals(PROCESS_EXTRACT)) {
                newStatusCode     = 3;
                extractionStarted = true;
            } else if (newStatusCode == 3 && process.equals(PROCESS_EXTRACT)) {
                newStatusCode = 4;
            } else if (newStatusCode == 3 && process.equals(PROCESS_MATCH)) {
                newStatusCode = 6;
            } else if (newStatusCode == 4 && process.equals(PROCESS_EXTRACT)) {
                newStatusCode = 5;
            } else if (newStatusCode == 5 && process.equals(PROCESS_EXTRACT)) {
                newStatusCode = 4;
            } else if (newStatusCode == 5 && process.equals(PROCESS_MATCH)) {
                newStatusCode = 6;
            } else if (newStatusCode == 6 && process.equals(PROCESS_MATCH)) {
                newStatusCode = 7;
            } else if (newStatusCode == 7 && process.equals(PROCESS_MATCH)) {
                newStatusCode = 6;
            } else if (newStatusCode == 7 && process.equals(PROCESS_TRANSLITERATE)) {
                newStatusCode = 9;
            } else if (newStatusCode == 1 && process.equals(PROCESS_MATCH)) {
                newStatusCode = 6;
            } else if ((newStatusCode == 3 || newStatusCode == 5
                    || newStatusCode == 7 || newStatusCode == 9) && process.equals("")) {
                // An empty process, set when the server terminates without error, finishes steps
                // 3, 5, 7 or 9 at step 8.
                newStatusCode     = 8;
                extractionStarted = false;
            } else {
                // Any success with a combination not listed above restarts the flow at step 1.
                newStatusCode     = 1;
                extractionStarted = false;
            }
        } else if (newStatusCode == 3) {
            // A failure, whether false or null, steps 3, 5 and 7 back by one and leaves every
            // other step unchanged.
            newStatusCode = 2;
        } else if (newStatusCode == 5) {
            newStatusCode = 4;
        } else if (newStatusCode == 7) {
            newStatusCode = 6;
        }

        state = newStatusCode;
        return newStatusCode;
    }

    public final void updateFromResult(BradenexResult result) {
        if (result != null) {
            String           nextProcess             = result.getNextProcess();
            Boolean          shouldTerminate         = result.getShouldTerminate();
            String           error                   = result.getError();
            ArrayList<?>     errorCodeList           = result.getErrorCode();

            // Checked in priority order: a non-terminating result listing E6129 returns to
            // extraction at step 2, even when it also names a next process.
            if (shouldTerminate != null && !shouldTerminate && errorCodeList != null
                    && errorCodeList.contains(ERROR_CODE_RETRY_EXTRACT)) {
                this.process = PROCESS_EXTRACT;
                this.state   = 2;
                return;
            }
            if (shouldTerminate != null && !shouldTerminate && nextProcess != null) {
                this.process = nextProcess;
                return;
            }
            if (shouldTerminate != null && shouldTerminate && error == null) {
                this.process = "";
                return;
            }
        }
        // A null result, a missing terminate flag, a non-terminating result without a next
        // process, or a terminating result with an error all fall back to initialize.
        this.process = PROCESS_INITIALIZE;
    }
}
