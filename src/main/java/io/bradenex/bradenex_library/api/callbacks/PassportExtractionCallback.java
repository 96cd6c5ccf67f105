/*
 * Receives upload progress and the parsed answer of a passport extraction request.
 */
package io.bradenex.bradenex_library.api.callbacks;

public interface PassportExtractionCallback extends UploadCallback {
}
