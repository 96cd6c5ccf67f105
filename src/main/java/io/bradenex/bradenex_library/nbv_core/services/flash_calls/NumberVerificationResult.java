/*
 * Pairs the verified phone number with the missed call number as final fields set once in the
 * constructor and read through getters, carried as a BaseResult.
 */
package io.bradenex.bradenex_library.nbv_core.services.flash_calls;

import io.bradenex.bradenex_library.bradenex.BaseResult;

public class NumberVerificationResult extends BaseResult {

    private final String phoneNumber;
    private final String missedCallNumber;

    public NumberVerificationResult(String phoneNumber, String missedCallNumber) {
        this.phoneNumber = phoneNumber;
        this.missedCallNumber = missedCallNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
    public String getMissedCallNumber() {
        return missedCallNumber;
    }
}
