/*
 * Carries the outcome of a social media extraction: the checked email, facts about its domain
 * (domainExits, score, free), and a list of per-platform Social entries. The extraction service
 * builds one from the email it stored and from the email and social data of the verified reply. It
 * copies each SocialData into a Social in the reply's order. All fields are final and set only in
 * the constructors.
 */
package io.bradenex.bradenex_library.nbv_core.services.social_media;

import io.bradenex.bradenex_library.bradenex.BaseResult;

import java.util.ArrayList;

public class SocialMediaExtractionResult extends BaseResult {
    private final String userEmail;
    private final Boolean domainExits;
    private final Float score;
    private final Boolean free;
    /**
     * Stored and returned as the same list reference passed to the constructor.
     */
    private final ArrayList<Social> socialArrayList;

    /**
     * One row per platform, copied field by field from a SocialData by the service.
     */
    public static class Social {
        private final String platform;
        private final String userName;
        private final Boolean isRegistered;
        private final String matchResult;

        public Social(String platform, String userName, Boolean isRegistered, String matchResult) {
            this.platform = platform;
            this.userName = userName;
            this.isRegistered = isRegistered;
            this.matchResult = matchResult;
        }

        public String getPlatform() {
            return platform;
        }

        public String getUserName() {
            return userName;
        }

        public Boolean getIsRegistered() {
            return isRegistered;
        }

        public String getMatchResult() {
            return matchResult;
        }
    }

    public SocialMediaExtractionResult(String userEmail, Boolean domainExits, Float score, Boolean free, ArrayList<Social> socialArrayList) {
        this.userEmail = userEmail;
        this.domainExits = domainExits;
        this.score = score;
        this.free = free;
        this.socialArrayList = socialArrayList;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public Boolean getDomainExits() {
        return domainExits;
    }

    public Float getScore() {
        return score;
    }

    public Boolean getFree() {
        return free;
    }

    public ArrayList<Social> getSocialArrayList() {
        return socialArrayList;
    }
}
