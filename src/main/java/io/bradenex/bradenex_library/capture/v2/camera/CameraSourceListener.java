package io.bradenex.bradenex_library.capture.v2.camera;

/**
 * Marks the owner of a {@link CameraSource}.
 */
public interface CameraSourceListener {
}
