/*
 * Checks an email against chosen social platforms through the session repository and turns the
 * reply into a SocialMediaExtractionResult. extractSocialMedia stores the email and session id and
 * rejects a malformed email or bad platform list through fail. It then asks the repository whether
 * it is initialized, passing a callback that sends failures to fail and results to handleResult.
 * When further checks pass and checkNetwork returns false, a refresh starts with the joined
 * platform string. onSessionVerified maps the reply, stops any running timer, marks the session
 * ready and paused, and notifies the registered callback.
 */
package io.bradenex.bradenex_library.nbv_core.services.social_media;

import android.content.Context;

import network.CheckSocialWithRefreshCallback;

import io.bradenex.bradenex_library.api.NbvBradenexResult;
import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.social.EmailData;
import io.bradenex.bradenex_library.api.result.social.SocialData;
import io.bradenex.bradenex_library.api.result.social.SocialResult;
import io.bradenex.bradenex_library.bradenex.NbvSessionBase;
import io.bradenex.bradenex_library.errors.BradenexError;
import io.bradenex.bradenex_library.errors.NBVErrorConstants;

import java.util.ArrayList;

public final class SocialMediaExtractionService extends NbvSessionBase {
    /**
     * Kept from the last extractSocialMedia call so onSessionVerified can put it into the result;
     * each call overwrites it.
     */
    public String email;

    public SocialMediaExtractionService(Context context) {
        super(context);
    }

    /**
     * Errors are reported only through fail, never returned. A null email throws
     * NullPointerException at the regex match, and a null platformList throws at size().
     */
    public final void extractSocialMedia(String biometricToken, String previousToken, String email, ArrayList<String> platformList) {
        this.email = email;

        // Set before any validation, so sessionId is replaced even when the call then fails.
        sessionId = biometricToken;

        // Whole-string match: a local part of letters, digits, dot, underscore, plus or hyphen, an
        // at sign, one or more dot-terminated labels, then a letters-only ending. A string with no
        // dot after the at sign fails.
        if (!email.matches("[a-zA-Z0-9._+-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
            fail(new BradenexError(NBVErrorConstants.SocialMediaExtractionError.EMAIL_ERROR));
            return;
        }

        StringBuilder platformBuilder = new StringBuilder();
        // Matching uses contains, so it is case sensitive and "Google" is rejected.
        ArrayList<String> knownPlatforms = new ArrayList<>();
        knownPlatforms.add("apple");
        knownPlatforms.add("google");
        knownPlatforms.add("microsoft");
        knownPlatforms.add("yahoo");
        knownPlatforms.add("samsung");
        knownPlatforms.add("linkedin");
        knownPlatforms.add("skype");
        knownPlatforms.add("facebook");
        knownPlatforms.add("twitter");
        knownPlatforms.add("discord");
        knownPlatforms.add("instagram");
        knownPlatforms.add("github");
        knownPlatforms.add("atlassian");
        knownPlatforms.add("adobe");
        knownPlatforms.add("wordpress");
        knownPlatforms.add("booking");
        knownPlatforms.add("airbnb");
        knownPlatforms.add("amazon");
        knownPlatforms.add("ebay");
        knownPlatforms.add("spotify");
        knownPlatforms.add("disneyplus");
        knownPlatforms.add("netflix");
        // Joined with "-"; null when any entry is missing or unknown
        String platformsString = "";

        // Example: [google, github] builds "google-github", while [google, Foo] stops at Foo and
        // sets platformsString to null. An empty list skips the loop, leaving platformsString
        // empty.
        for (int i = 0; i < platformList.size(); i++) {
            String platform = platformList.get(i);

            if (platform != null && !platform.isEmpty() && knownPlatforms.contains(platform)) {
                platformBuilder.append(platform);

                // The hyphen goes only between entries, so no trailing separator is written.
                if (i < platformList.size() - 1) {
                    platformBuilder.append("-");
                }

            } else {
                platformsString = null;
                break;
            }

            platformsString = platformBuilder.toString();
        }
        // Null means a null, empty or unlisted platform was found.
        if (platformsString == null) {
            fail(new BradenexError(NBVErrorConstants.SocialMediaExtractionError.SOCIAL_PLATFORMS_ERROR));
            return;
        }

        BradenexCallback bradenexCallback;
        // Input is validated only when the repository check does not report a failure
        if (!repository.checkInitialized(bradenexCallback = new BradenexCallback() {
            @Override
            public final void onFailure(BradenexError bradenexError) {
                fail(bradenexError);
            }

            @Override
            public final void onResult(BaseBradenexResult bradenexResult) {
                // A result of any other type throws ClassCastException here.
                SocialResult socialResult = (SocialResult) bradenexResult;
                handleResult(socialResult);
            }
        })) {
            BradenexError error;
            // Checked in order, so only the first failing condition is reported.
            if (biometricToken == null || biometricToken.isEmpty()) {
                error = new BradenexError(NBVErrorConstants.NBVGeneralError.BIOMETRIC_TOKEN_ERROR);
            } else if (email.isEmpty()) {
                error = new BradenexError(NBVErrorConstants.SocialMediaExtractionError.EMAIL_ERROR);
            } else if (previousToken == null || previousToken.isEmpty()) {
                error = new BradenexError(NBVErrorConstants.SocialMediaExtractionError.PREVIOUS_TOKEN_ERROR);
            } else if (platformsString.isEmpty()) {
                error = new BradenexError(NBVErrorConstants.SocialMediaExtractionError.SOCIAL_PLATFORMS_ERROR);
            } else if (!repository.checkNetwork(bradenexCallback)) {
                repository.refresh(new CheckSocialWithRefreshCallback(repository, biometricToken, previousToken, email, platformsString, bradenexCallback));
                return;
            } else {
                return;
            }

            fail(error);
        }
    }

    @Override
    public final void onSessionVerified(NbvBradenexResult bradenexResult) {
        SocialResult socialResult = (SocialResult) bradenexResult;

        ArrayList<SocialData> socialDataArrayList = socialResult.getSocialDataArrayList();
        ArrayList<SocialMediaExtractionResult.Social> socialArrayList = new ArrayList<>();

        for (final SocialData socialData : socialDataArrayList) {
            socialArrayList.add(new SocialMediaExtractionResult.Social(
                    socialData.getPlatform(),
                    socialData.getUserName(),
                    socialData.getIsRegistered(),
                    socialData.getMatchResult()
            ));
        }

        EmailData emailData = socialResult.getEmailData();
        // Uses the email stored by the last extractSocialMedia call, not one taken from the reply.
        SocialMediaExtractionResult result = new SocialMediaExtractionResult(
                this.email,
                emailData.getDomainExits(),
                emailData.getScore(),
                emailData.getFree(),
                socialArrayList
        );

        // The flag is cleared before cancelling, so the timer is cancelled only while marked
        // running.
        if (timerRunning) {
            timerRunning = false;
            timer.cancel();
        }

        // Set before notifying, so a callback that inspects the session already sees both flags.
        ready = true;
        paused = true;

        // With no callback registered, the result is built and then dropped.
        if (this.callback != null) {
            this.callback.onSuccess(result);
        }
    }
}
