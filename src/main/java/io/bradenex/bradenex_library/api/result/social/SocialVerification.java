/*
 * Verification payload of a social response, pairing the list from "social_data" with the object
 * from "email_data"; a key absent from the JSON leaves its field null rather than empty.
 */
package io.bradenex.bradenex_library.api.result.social;

import com.google.gson.annotations.SerializedName;

import io.bradenex.bradenex_library.api.result.NbvVerification;

import java.util.ArrayList;

public class SocialVerification extends NbvVerification {

    @SerializedName("social_data")
    private ArrayList<SocialData> socialDataArrayList;

    @SerializedName("email_data")
    private EmailData emailData;

    public ArrayList<SocialData> getSocialDataArrayList() {
        return socialDataArrayList;
    }

    public EmailData getEmailData() {
        return emailData;
    }
}
