package io.bradenex.bradenex_library.api.callbacks;

import io.bradenex.bradenex_library.api.result.BaseBradenexResult;

/**
 * A callback of a request that first uploads the captured images, one at a time.
 */
public interface UploadCallback extends BradenexCallback<BaseBradenexResult> {

    void onUploadProgress(int total, int current);

    void onUploadingDone(int total);
}
