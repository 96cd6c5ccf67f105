/*
 * Declares the backend endpoints for Retrofit, which turns each method into a form-encoded POST
 * and, through the Gson converter set in ApiManager, parses the JSON body into the returned result
 * type. Login and refresh carry no header; the other calls need an Authorization value that
 * ApiManager builds as Bearer plus the current access token. The biometric calls carry the session
 * token that initialize returns.
 */
package network;

import io.bradenex.bradenex_library.api.result.BradenexResult;
import io.bradenex.bradenex_library.api.result.FaceMatchResult;
import io.bradenex.bradenex_library.api.result.GenericIdExtractionResult;
import io.bradenex.bradenex_library.api.result.IdExtractionResult;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.api.result.PassportExtractionResult;
import io.bradenex.bradenex_library.api.result.TransliterationResult;
import io.bradenex.bradenex_library.api.result.VehicleLicenseExtractionResult;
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

    @FormUrlEncoded
    @POST("initialize")
    Call<InitializationResult> initialize(
            @Field("api_key") String apiKey);

    /**
     * Uploads one captured image, a Base64 JPEG, for the session's next step.
     */
    @FormUrlEncoded
    @POST("upload")
    Call<BradenexResult> upload(
            @Field("token") String token,
            @Field("image") String image);

    /**
     * The four extract calls differ only in the result type; captureMode names the document and
     * its side.
     */
    @FormUrlEncoded
    @POST("extract")
    Call<IdExtractionResult> extractId(
            @Field("token") String token,
            @Field("capture_mode") int captureMode);

    @FormUrlEncoded
    @POST("extract")
    Call<PassportExtractionResult> extractPassport(
            @Field("token") String token,
            @Field("capture_mode") int captureMode);

    @FormUrlEncoded
    @POST("extract")
    Call<GenericIdExtractionResult> extractGenericId(
            @Field("token") String token,
            @Field("capture_mode") int captureMode);

    @FormUrlEncoded
    @POST("extract")
    Call<VehicleLicenseExtractionResult> extractVehicleLicense(
            @Field("token") String token,
            @Field("capture_mode") int captureMode);

    @FormUrlEncoded
    @POST("match")
    Call<FaceMatchResult> match(
            @Field("token") String token);

    @FormUrlEncoded
    @POST("transliterate")
    Call<TransliterationResult> transliterate(
            @Field("token") String token);

}
