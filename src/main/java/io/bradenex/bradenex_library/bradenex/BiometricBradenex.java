package io.bradenex.bradenex_library.bradenex;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import io.bradenex.bradenex_library.api.callbacks.BradenexCallback;
import io.bradenex.bradenex_library.api.callbacks.FaceMatchCallback;
import io.bradenex.bradenex_library.api.callbacks.GenericIdExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.IdExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.PassportExtractionCallback;
import io.bradenex.bradenex_library.api.callbacks.TransliterationCallback;
import io.bradenex.bradenex_library.api.callbacks.UploadCallback;
import io.bradenex.bradenex_library.api.callbacks.VehicleLicenseExtractionCallback;
import io.bradenex.bradenex_library.api.result.BaseBradenexResult;
import io.bradenex.bradenex_library.api.result.BradenexResult;
import io.bradenex.bradenex_library.api.result.InitializationResult;
import io.bradenex.bradenex_library.capture.CaptureCallback;
import io.bradenex.bradenex_library.capture.CaptureResult;
import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;
import io.bradenex.bradenex_library.errors.BradenexError;

import java.util.List;
import java.util.function.Function;

import network.ApiManager;
import network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The biometric half of the SDK. initialize opens a session with the app's API key, startCapture
 * shows the capture screen, and the extract, faceMatch and transliterate calls upload the captured
 * images one at a time and then ask the backend for the step. Every answer goes through its
 * wrapper, which moves the session's sequence on before the app's callback hears of it.
 */
public class BiometricBradenex {

    public final BradenexCore core;
    public final ApiService apiService;
    private final String apiKey;

    public BiometricBradenex(Context context, String baseUrl, String apiKey) {
        ApiManager.baseUrl = baseUrl;
        this.apiKey = apiKey;
        core = new BradenexCore(context, baseUrl, apiKey);
        apiService = ApiManager.getInstance(context).apiService;
    }

    public void initialize(BradenexCallback<? super InitializationResult> callback) {
        send(apiService.initialize(apiKey), new InitializationCallbackWrapper(core, callback));
    }

    public void startCapture(FragmentManager fragmentManager, int containerId, int captureMode,
                             int previewWidth, int previewHeight,
                             @Nullable CaptureScreenMetaData metaData, CaptureCallback callback) {
        core.startCapture(fragmentManager, containerId, captureMode, previewWidth, previewHeight, metaData, callback);
    }

    /** The capture result of an ID's front (mode 1) or back (mode 2). */
    public void extractId(CaptureResult capture, IdExtractionCallback callback) {
        upload(capture, new IdExtractionCallbackWrapper(core, callback),
                token -> apiService.extractId(token, capture.getCaptureMode()));
    }

    public void extractPassport(CaptureResult capture, PassportExtractionCallback callback) {
        upload(capture, new PassportExtractionCallbackWrapper(core, callback),
                token -> apiService.extractPassport(token, capture.getCaptureMode()));
    }

    /** The capture result of a generic document's front (mode 5) or back (mode 6). */
    public void extractGenericId(CaptureResult capture, GenericIdExtractionCallback callback) {
        upload(capture, new GenericIdExtractionCallbackWrapper(core, callback),
                token -> apiService.extractGenericId(token, capture.getCaptureMode()));
    }

    /** The capture result of a vehicle licence's front (mode 7) or back (mode 8). */
    public void extractVehicleLicense(CaptureResult capture, VehicleLicenseExtractionCallback callback) {
        upload(capture, new VehicleLicenseExtractionCallbackWrapper(core, callback),
                token -> apiService.extractVehicleLicense(token, capture.getCaptureMode()));
    }

    /** Matches the selfie's capture result (mode 3) against the document's face. */
    public void faceMatch(CaptureResult selfie, FaceMatchCallback callback) {
        upload(selfie, new FaceMatchWrapper(core, callback), apiService::match);
    }

    public void transliterate(TransliterationCallback callback) {
        send(apiService.transliterate(BradenexBase.token), new TransliterationWrapper(core, callback));
    }

    private void upload(CaptureResult capture, UploadCallback callback,
                        Function<String, Call<? extends BaseBradenexResult>> request) {
        uploadFrom(0, capture.getImages(), callback, request);
    }

    private void uploadFrom(int index, List<Bitmap> images, UploadCallback callback,
                            Function<String, Call<? extends BaseBradenexResult>> request) {
        if (index == images.size()) {
            callback.onUploadingDone(images.size());
            send(request.apply(BradenexBase.token), callback);
            return;
        }
        String image = core.captureManager.encodeFrame(images.get(index));
        send(apiService.upload(BradenexBase.token, image), new BradenexCallback<BradenexResult>() {
            @Override
            public void onResult(BradenexResult result) {
                callback.onUploadProgress(images.size(), index + 1);
                uploadFrom(index + 1, images, callback, request);
            }

            @Override
            public void onFailure(BradenexError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * A parsed answer goes to onResult; a refused API key or session token (401) to onFailure as
     * a termination error, and any other failure as REQUEST_FAILED.
     */
    private static <T extends BaseBradenexResult> void send(Call<T> call, BradenexCallback callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.body() != null) {
                    callback.onResult(response.body());
                } else {
                    callback.onFailure(new BradenexError(response.code() == 401
                            ? BradenexError.SESSION_EXPIRED : BradenexError.REQUEST_FAILED));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(new BradenexError(BradenexError.REQUEST_FAILED));
            }
        });
    }
}
