/*
 * Holds the session state and drives every backend call: login stores the access and refresh
 * tokens, after which flash, confirm and checkSocial send the access token as a bearer header. The
 * WithRefresh methods validate their inputs, then call refresh, whose wrapper callback issues the
 * real request once the new access token is stored. Every failure, local or remote, reaches the
 * caller as a BradenexError through its callback rather than as an exception.
 */
package network;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.Log;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.flash.FlashResult;
import io.bradenex.bradenex_library.api.result.login.LoginResult;
import io.bradenex.bradenex_library.api.result.login.RefreshResult;
import io.bradenex.bradenex_library.api.result.social.SocialResult;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import cytevia.FlashResultCallback;
import cytevia.VerifierResultCallback;
import quaderen.InitializeCallbackAdapter;
import connectivity.ConnectivityHelper;

public final class ApiManager {

    /**
     * Created lazily by the first getInstance call and reused afterwards, so only that first
     * call's context builds the connectivity helper.
     */
    public static ApiManager instance;

    /**
     * The backend every request goes to: Bradenex sets the base URL the app gives it before the
     * first getInstance call.
     */
    public static String baseUrl = "https://api.example/";

    /**
     * Set true only by LoginCallback on a successful login; together with a non-empty accessToken
     * it gates every authenticated call in checkInitialized.
     */
    public boolean loggedIn;
    /**
     * Both come from the login reply; refresh replaces only accessToken.
     */
    public String accessToken, refreshToken;

    public final ApiService apiService;
    public final ConnectivityHelper connectivityHelper;

    public ApiManager (Context context) {
        apiService = createApiService();
        connectivityHelper = new ConnectivityHelper(context);
        loggedIn = false;
    }

    public static ApiManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApiManager(context);
        }

        return instance;
    }

    /**
     * The connection spec allows only TLS 1.2 with three AES-128-GCM suites, so a server offering
     * nothing else fails the handshake.
     */
    public static ApiService createApiService() {
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build();

        List<ConnectionSpec> specs = new ArrayList<>();
        specs.add(spec);

        // Sixty-second read and connect timeouts; a null cache means no HTTP responses are stored.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .connectionSpecs(specs)
                .cache(null)
                .build();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        return retrofit.create(ApiService.class);
    }

    /**
     * Checks stop at the first failure: empty username, empty password, then no network; only then
     * is the call queued, and LoginCallback stores the tokens on success.
     */
    public void login(String username, String password, final InitializeCallbackAdapter loginRequest) {
        if (username == null || username.isEmpty()) {
            loginRequest.callback.onFailed(new BradenexError("ESN-102"));
            return;
        }

        if (password == null || password.isEmpty()) {
            loginRequest.callback.onFailed(new BradenexError("ESN-103"));
            return;
        }

        if (checkNetwork(loginRequest)) {
            return;
        }

        final Call<LoginResult> loginResultCall = apiService.login(username, password);
        loginResultCall.enqueue(new LoginCallback(this, loginRequest));
    }

    /**
     * Requires a prior login, then validates both strings and the network before refreshing; for
     * example an empty phoneNumber reports ESN-202 to flashVerifier.callback and no request is
     * sent.
     */
    public void flashWithRefresh(String biometricToken, String phoneNumber, FlashResultCallback flashVerifier) {
        if (checkInitialized(flashVerifier)) {
            return;
        }

        if (biometricToken == null || biometricToken.isEmpty()) {
            flashVerifier.onFailure(new BradenexError("ESN-104"));
            return;
        }

        if (phoneNumber == null || phoneNumber.isEmpty()) {
            flashVerifier.onFailure(new BradenexError("ESN-202"));
            return;
        }

        if (checkNetwork(flashVerifier)) {
            return;
        }

        // Refresh our access token first
        refresh(new FlashWithRefreshCallback(this, biometricToken, phoneNumber, flashVerifier));
    }

    /**
     * Follows the flashWithRefresh sequence with an extra missedCall check; the wrapper sends
     * confirm once the refreshed token is stored.
     */
    public void confirmWithRefresh(String biometricToken, String phoneNumber, String missedCall,
                            VerifierResultCallback confirmVerifier) {
        if (checkInitialized(confirmVerifier)) {
            return;
        }

        if (biometricToken == null || biometricToken.isEmpty()) {
            confirmVerifier.onFailure(new BradenexError("ESN-104"));
            return;
        }

        if (phoneNumber == null || phoneNumber.isEmpty()) {
            confirmVerifier.onFailure(new BradenexError("ESN-202"));
            return;
        }

        if (missedCall == null || missedCall.isEmpty()) {
            confirmVerifier.onFailure(new BradenexError("ESN-203"));
            return;
        }

        if (checkNetwork(confirmVerifier)) {
            return;
        }

        // Refresh our access token first
        refresh(new ConfirmWithRefreshCallback(this, biometricToken,
                phoneNumber, missedCall, confirmVerifier));
    }

    /**
     * Sends whatever access token is currently stored, without refreshing it first.
     */
    public void checkSocial(String biometricToken, String previousToken, String email, String socialProvider,
                     BradenexCallback<SocialResult> callback) {
        if (checkInitialized(callback)) {
            return;
        }

        if (accessToken == null || accessToken.isEmpty()) {
            callback.onFailure(new BradenexError("ESN-107"));
            return;
        }

        // The header value is the literal prefix Bearer, a space, then the token.
        final Call<SocialResult> socialResultCall = apiService.checkSocial(
                "Bearer " + accessToken,
                biometricToken,
                socialProvider,
                previousToken,
                email);
        socialResultCall.enqueue(new CheckSocialCallback(callback));
    }

    /**
     * Called by FlashWithRefreshCallback after a refresh, or directly; FlashCallback turns the
     * reply into onResult or ESN-101.
     */
    public void flash(String biometricToken, String phoneNumber, BradenexCallback<FlashResult> callback) {
        if (checkInitialized(callback)) {
            return;
        }

        if (accessToken == null || accessToken.isEmpty()) {
            callback.onFailure(new BradenexError("ESN-107"));
            return;
        }

        final Call<FlashResult> flashResultCall = apiService.flash("Bearer " + accessToken, biometricToken, phoneNumber);
        flashResultCall.enqueue(new FlashCallback(callback));
    }

    /**
     * Counterpart of flash for the confirm endpoint, reached from ConfirmWithRefreshCallback and
     * unwrapped by ConfirmCallback.
     */
    public void confirm(String biometricToken, String phoneNumber,
                 String missedCall, BradenexCallback<FlashResult> callback) {
        if (checkInitialized(callback)) {
            return;
        }

        if (accessToken == null || accessToken.isEmpty()) {
            callback.onFailure(new BradenexError("ESN-107"));
            return;
        }

        final Call<FlashResult> confirmResultCall = apiService.confirm(
                "Bearer " + accessToken, biometricToken,
                phoneNumber, missedCall);
        confirmResultCall.enqueue(new ConfirmCallback(callback));
    }

    /**
     * Besides a login it needs a stored refreshToken, else ESN-107, and a connection. The new
     * access token is assigned before callback.onResult, which lets the WithRefresh wrappers read
     * it for their follow-up request.
     */
    public void refresh(final BradenexCallback<RefreshResult> callback) {
        if (checkInitialized(callback)) {
            return;
        }

        if (refreshToken == null || refreshToken.isEmpty()) {
            callback.onFailure(new BradenexError("ESN-107"));
            return;
        }

        if (checkNetwork(callback)) {
            return;
        }

        final Call<RefreshResult> refreshResultCall = apiService.refresh(refreshToken);
        refreshResultCall.enqueue(new Callback<RefreshResult>() {
            @Override
            public void onResponse(Call<RefreshResult> call, Response<RefreshResult> response) {
                // Any reply without a parsed body, including non-2xx statuses where Retrofit
                // leaves body null, maps to ESN-101, the same code as a transport failure.
                if (response == null) {
                    callback.onFailure(new BradenexError("ESN-101"));
                    return;
                }

                final RefreshResult refreshResult = response.body();

                if (refreshResult == null) {
                    callback.onFailure(new BradenexError("ESN-101"));
                    return;
                }

                accessToken = refreshResult.getAccessToken();

                callback.onResult(refreshResult);
            }

            @Override
            public void onFailure(Call<RefreshResult> call, Throwable t) {
                callback.onFailure(new BradenexError("ESN-101"));
            }

        });
    }

    /**
     * Returns true after reporting ESN-106, telling the caller to stop, so an unauthenticated call
     * never reaches Retrofit.
     */
    public <T extends BaseBradenexResult> boolean checkInitialized(BradenexCallback<T> callback) {
        if (!loggedIn || accessToken == null || accessToken.isEmpty()) {
            Log.e("ApiManager", "Not initialized!");

            callback.onFailure(new BradenexError("ESN-106"));
            return true;
        }

        return false;
    }

    /**
     * A missing active network, or one not connected, reports ESN-105 and returns true so the
     * caller returns early.
     */
    public <T extends BaseBradenexResult> boolean checkNetwork(BradenexCallback<T> callback) {
        NetworkInfo activeNetworkInfo = connectivityHelper.connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            Log.e("ApiManager", "Not connected to the internet!");

            callback.onFailure(new BradenexError("ESN-105"));
            return true;
        }

        return false;
    }

}
