/*
 * Verification payload of a flash response, holding the phone_number and missed_call JSON values
 * as strings; either is null when its key is absent.
 */
package io.bradenex.bradenex_library.api.result.flash;

import com.google.gson.annotations.SerializedName;

import io.bradenex.bradenex_library.api.result.NbvVerification;

public class FlashVerification extends NbvVerification {

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("missed_call")
    private String missedCall;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getMissedCall() {
        return missedCall;
    }
}
