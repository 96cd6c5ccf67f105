/*
 * Receives upload progress and the parsed answer of a face match request.
 */
package io.bradenex.bradenex_library.api.callbacks;

public interface FaceMatchCallback extends UploadCallback {
}
