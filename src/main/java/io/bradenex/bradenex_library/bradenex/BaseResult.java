package io.bradenex.bradenex_library.bradenex;

// Base type for NBV session results
public abstract class BaseResult {
}
