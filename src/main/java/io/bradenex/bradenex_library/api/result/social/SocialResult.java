/*
 * Social verification response: Gson fills the verification object, and the two shortcuts pass
 * through its social data list and email data. Both return null if no verification object was
 * sent.
 */
package io.bradenex.bradenex_library.api.result.social;

import com.google.gson.annotations.SerializedName;

import io.bradenex.bradenex_library.api.NbvBradenexResult;

import java.util.ArrayList;

public class SocialResult extends NbvBradenexResult<SocialVerification> {

    @SerializedName("verification")
    private SocialVerification verification;

    @Override
    public SocialVerification getVerification() {
        return verification;
    }

    public ArrayList<SocialData> getSocialDataArrayList(){
        return verification != null ? verification.getSocialDataArrayList() : null;
    }

    public EmailData getEmailData() {
        return verification != null ? verification.getEmailData() : null;
    }
}
