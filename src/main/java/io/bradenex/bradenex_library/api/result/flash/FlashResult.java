/*
 * Response for a flash verification, read by Gson; its verification object carries the phone
 * number and the missed call.
 */
package io.bradenex.bradenex_library.api.result.flash;

import com.google.gson.annotations.SerializedName;

import io.bradenex.bradenex_library.api.NbvBradenexResult;

public class FlashResult extends NbvBradenexResult<FlashVerification> {

    @SerializedName("verification")
    private FlashVerification verification;

    @Override
    public FlashVerification getVerification() {
        return verification;
    }

    /**
     * Both shortcuts return null when the response had no verification object, instead of
     * throwing.
     */
    public String getPhoneNumber() {
        return verification != null ? verification.getPhoneNumber() : null;
    }

    public String getMissedCall() {
        return verification != null ? verification.getMissedCall() : null;
    }
}
