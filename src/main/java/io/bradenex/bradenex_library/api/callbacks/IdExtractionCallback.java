/*
 * Receives upload progress and the parsed answer of an ID extraction request.
 */
package io.bradenex.bradenex_library.api.callbacks;

public interface IdExtractionCallback extends UploadCallback {
}
