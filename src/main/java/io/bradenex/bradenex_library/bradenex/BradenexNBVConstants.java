/*
 * Declares an empty final class with no members.
 */
package io.bradenex.bradenex_library.bradenex;

public final class BradenexNBVConstants {
}
