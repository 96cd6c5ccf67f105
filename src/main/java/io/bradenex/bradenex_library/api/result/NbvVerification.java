package io.bradenex.bradenex_library.api.result;

/**
 * This is the base class for verification responses
 */
public abstract class NbvVerification {
}
