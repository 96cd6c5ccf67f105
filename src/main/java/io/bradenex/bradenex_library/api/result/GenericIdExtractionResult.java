/*
 * Generic document answer; adds no fields to the common biometric result.
 */
package io.bradenex.bradenex_library.api.result;

public class GenericIdExtractionResult extends BradenexResult {
}
