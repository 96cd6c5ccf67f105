/*
 * Empty class with no members, so it holds no state.
 */
package alrivo;

public class DetectionUtils {
}
