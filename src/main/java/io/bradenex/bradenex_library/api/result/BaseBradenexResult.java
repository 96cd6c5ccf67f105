package io.bradenex.bradenex_library.api.result;

/**
 * Base type of every result parsed from a backend answer.
 */
public abstract class BaseBradenexResult {
}
