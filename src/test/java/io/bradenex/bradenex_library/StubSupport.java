package io.bradenex.bradenex_library;

import io.bradenex.bradenex_library.bradenex.Bradenex;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import datastore.Storage;
import jaldador.CallLogObserver;
import network.ApiManager;
import stubs.backend.StubBackend;

/** The stub backend, started once for the test run, and a Bradenex as an app gets it. */
public final class StubSupport {

    public static final String API_KEY = "test-key";
    public static final String USER = "user";
    public static final String PASSWORD = "secret";

    private static StubBackend backend;

    public static synchronized StubBackend backend() throws Exception {
        if (backend == null) {
            backend = StubBackend.start(0, Map.of(USER, PASSWORD), List.of(API_KEY));
        }
        return backend;
    }

    /** Bradenex.getInstance as a newly started app calls it: the SDK's process-wide state is reset first. */
    public static Bradenex newBradenex() throws Exception {
        return newBradenex(API_KEY);
    }

    public static Bradenex newBradenex(String apiKey) throws Exception {
        Field instance = Bradenex.class.getDeclaredField("bradenex");
        instance.setAccessible(true);
        instance.set(null, null);
        ApiManager.instance = null;
        Storage.instance = null;
        CallLogObserver.registered = false;
        return Bradenex.getInstance(RuntimeEnvironment.getApplication(), backend().url(), apiKey);
    }

}
