/*
 * Binds the shared NBVCallback type to NumberVerificationResult for verification callers.
 */
package io.bradenex.bradenex_library.nbv_core.services.flash_calls;

import io.bradenex.bradenex_library.bradenex.NBVCallback;

public interface NumberVerificationCallback extends NBVCallback<NumberVerificationResult> {
}
