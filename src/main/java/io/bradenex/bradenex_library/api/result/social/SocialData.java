/*
 * One platform entry in a social verification's list, read by Gson, with the JSON "name" stored as
 * userName. The boxed isRegistered stays null when its key is missing.
 */
package io.bradenex.bradenex_library.api.result.social;

import com.google.gson.annotations.SerializedName;

public class SocialData {
    @SerializedName("platform")
    private String platform;
    @SerializedName("name")
    private String userName;
    @SerializedName("is_registered")
    private Boolean isRegistered;
    @SerializedName("match_result")
    private String matchResult;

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
