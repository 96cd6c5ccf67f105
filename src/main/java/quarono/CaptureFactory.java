/*
 * Empty class with no members, so it holds no state.
 */
package quarono;

public final class CaptureFactory {

}
