/*
 * Carries the access and refresh tokens from a successful NBV login, fixed at construction, as the
 * result an initialization callback receives in onSuccess.
 */
package io.bradenex.bradenex_library.nbv_core.initialize;

import io.bradenex.bradenex_library.bradenex.BaseResult;

public class InitializeNBVResult extends BaseResult {

    private final String accessToken;
    private final String refreshToken;

    public InitializeNBVResult(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
