/*
 * Login answer holding an access token and a refresh token, read from the JSON keys access and
 * refresh. It carries none of the biometric result fields, since it extends the bare base type.
 */
package io.bradenex.bradenex_library.api.result.login;

import com.google.gson.annotations.SerializedName;

import io.bradenex.bradenex_library.api.result.BaseBradenexResult;

public class LoginResult extends BaseBradenexResult {

    @SerializedName("access")
    private String access;

    @SerializedName("refresh")
    private String refresh;

    public String getAccessToken() {
        return access;
    }

    public String getRefreshToken() {
        return refresh;
    }
}
