/*
 * Receives the parsed answer or the error of a transliteration request, with no upload steps.
 */
package io.bradenex.bradenex_library.api.callbacks;

import io.bradenex.bradenex_library.api.result.BaseBradenexResult;

public interface TransliterationCallback extends BradenexCallback<BaseBradenexResult> {
}
