package io.bradenex.bradenex_library.bradenex;

public abstract class BradenexBase {

    public static  String token = null;

    // Cleared whenever a new instance is created
    public BradenexBase() {
        token = null;
    }
}
