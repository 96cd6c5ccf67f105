/*
 * Receives upload progress and the answer of a generic document extraction.
 */
package io.bradenex.bradenex_library.api.callbacks;

public interface GenericIdExtractionCallback extends UploadCallback {
}
