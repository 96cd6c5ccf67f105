/*
 * Binds the shared NBVCallback type to InitializeNBVResult for initialization callers.
 */
package io.bradenex.bradenex_library.nbv_core.initialize;

import io.bradenex.bradenex_library.bradenex.NBVCallback;

public interface InitializeNBVCallback extends NBVCallback<InitializeNBVResult> {

}
