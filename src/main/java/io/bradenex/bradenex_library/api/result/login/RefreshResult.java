/*
 * Token refresh response that exposes the JSON "access" value as the access token, or null if the
 * key is absent.
 */
package io.bradenex.bradenex_library.api.result.login;

import com.google.gson.annotations.SerializedName;

import io.bradenex.bradenex_library.api.result.BaseBradenexResult;

public class RefreshResult extends BaseBradenexResult {

    @SerializedName("access")
    private String access;

    public String getAccessToken() {
        return access;
    }

}
