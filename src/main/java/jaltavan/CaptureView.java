/*
 * Empty marker type for the view that a CaptureController drives.
 */
package jaltavan;

public interface CaptureView {
}
