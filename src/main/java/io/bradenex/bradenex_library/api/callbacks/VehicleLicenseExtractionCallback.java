/*
 * Receives upload progress and the parsed answer of a vehicle licence extraction.
 */
package io.bradenex.bradenex_library.api.callbacks;

public interface VehicleLicenseExtractionCallback extends UploadCallback {
}
