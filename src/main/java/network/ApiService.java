/*
 * Declares the backend endpoints for Retrofit, which turns each method into a form-encoded POST
 * and, through the Gson converter set in ApiManager, parses the JSON body into the returned result
 * type. Login and refresh carry no header; the other calls need an Authorization value that
 * ApiManager builds as Bearer plus the current access token.
 */
package network;

import io.bradenex.bradenex_library.api.result.flash.FlashResult;
import io.bradenex.bradenex_library.api.result.login.LoginResult;
import io.bradenex.bradenex_library.api.result.login.RefreshResult;
import io.bradenex.bradenex_library.api.result.social.SocialResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("login")
    Call<LoginResult> login(
            @Field("username") String username,
            @Field("password") String password);

    @FormUrlEncoded
    @POST("refresh")
    Call<RefreshResult> refresh(
            @Field("refresh") String refreshToken);

    @FormUrlEncoded
    @POST("flash")
    Call<FlashResult> flash(
            @Header("Authorization") String accessToken,
            @Field("biometric_token") String biometricToken,
            @Field("phone_number") String phoneNumber);

    /**
     * Confirm answers with the same FlashResult type as flash.
     */
    @FormUrlEncoded
    @POST("confirm")
    Call<FlashResult> confirm(
            @Header("Authorization") String accessToken,
            @Field("biometric_token") String biometricToken,
            @Field("phone_number") String phoneNumber,
            @Field("missed_call") String missedCall);

    /**
     * Field names differ from parameter names: socialProvider is sent as social and previousToken
     * as previous_token.
     */
    @FormUrlEncoded
    @POST("check_social")
    Call<SocialResult> checkSocial(
            @Header("Authorization") String accessToken,
            @Field("biometric_token") String biometricToken,
            @Field("social") String socialProvider,
            @Field("previous_token") String previousToken,
            @Field("email") String email);

}
