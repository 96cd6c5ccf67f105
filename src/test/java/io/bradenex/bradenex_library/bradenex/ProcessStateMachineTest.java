/*
 * Checks ProcessStateMachine on its own, without the SDK or the backend. The tests parse backend
 * answers from JSON, set the state and process fields directly, then check what advance returns
 * after a success or a failure and which jumps tryTransition allows.
 */
package io.bradenex.bradenex_library.bradenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import io.bradenex.bradenex_library.api.result.BradenexResult;

import org.junit.Test;

/** The sequence rules the biometric jobs rest on: each step's success or failure moves the flow. */
public class ProcessStateMachineTest {

    private static BradenexResult answer(String json) {
        // Gson's fromJson(String) reads leniently, so the single quotes and unquoted names in
        // these strings parse.
        return new Gson().fromJson(json, BradenexResult.class);
    }

    private static ProcessStateMachine at(int state, String process) {
        ProcessStateMachine machine = new ProcessStateMachine();
        // The fields are set directly, which the same package allows, to start the machine
        // mid-flow.
        machine.state = state;
        machine.process = process;
        return machine;
    }

    @Test
    public void idCardFlowRunsFromInitializeToFinished() {
        ProcessStateMachine machine = new ProcessStateMachine();
        String[] answers = {
                "{next_process:'extract', should_terminate:false}",   // initialize
                null,                                                  // front captured
                "{next_process:'extract', should_terminate:false}",   // front extracted
                null,                                                  // back captured
                "{next_process:'match', should_terminate:false}",     // back extracted
                null,                                                  // selfie captured
                "{next_process:'transliterate', should_terminate:false}", // face matched
                "{should_terminate:true}"};                            // transliterated
        // The state after each step: 2 after initialize, 3 and 4 for the front, 5 and 6 for the
        // back, 7 after the selfie, 9 after the face match and 8 after transliteration.
        int[] states = {2, 3, 4, 5, 6, 7, 9, 8};
        for (int i = 0; i < answers.length; i++) {
            // Capture steps get no backend answer; only advance(true) moves the state.
            if (answers[i] != null) {
                machine.updateFromResult(answer(answers[i]));
            }
            assertEquals("step " + i, states[i], machine.advance(true));
        }
        // A terminating answer without an error clears the process, after which state 10 is
        // allowed.
        assertEquals("", machine.process);
        assertTrue(machine.tryTransition(10));
    }

    @Test
    public void retryCodeE6129SendsTheFlowBackToTheFrontCapture() {
        ProcessStateMachine machine = at(5, "extract");
        // E6129 overrides next_process match, so a failure at 5 returns to 2, where the front
        // capture may run again and a jump to 4 is refused.
        machine.updateFromResult(answer("{should_terminate:false, error:'unreadable', error_code:['E6129'], next_process:'match'}"));
        assertEquals("extract", machine.process);
        assertEquals(2, machine.advance(false));
        assertTrue(machine.tryTransition(2));
        assertFalse(machine.tryTransition(4));
    }

    @Test
    public void aFailedCaptureOrExtractionStepsBackOneStep() {
        assertEquals(2, at(3, "extract").advance(false));
        assertEquals(4, at(5, "extract").advance(false));
        assertEquals(6, at(7, "match").advance(false));
        // At 2, a failure stays at 2.
        assertEquals(2, at(2, "extract").advance(false));
        // a failed step may be taken again: the capture of the same side is allowed once more
        ProcessStateMachine machine = at(3, "extract");
        assertTrue(machine.tryTransition(2));
        assertFalse(at(3, "extract").tryTransition(4));
    }

    @Test
    public void aTerminatingErrorOrAMissingAnswerGoesBackToInitialize() {
        ProcessStateMachine machine = at(5, "extract");
        // With should_terminate and an error, the process becomes initialize and even a success
        // returns 1.
        machine.updateFromResult(answer("{should_terminate:true, error:'session closed'}"));
        assertEquals("initialize", machine.process);
        assertEquals(1, machine.advance(true));

        machine = at(3, "extract");
        // A null answer also drops the state to 1, and a jump straight to 2 is then refused.
        machine.updateFromResult(null);
        assertEquals(1, machine.advance(false));
        assertFalse(machine.tryTransition(2));
    }
}
