package io.bradenex.bradenex_library.bradenex;

public abstract class BradenexBase {

    public static  String tag = null;

    // Cleared whenever a new instance is created
    public BradenexBase() {
        tag = null;
    }
}
