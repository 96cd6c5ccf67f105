package validation;

import datastore.Storage;

import jaltavan.CaptureManager;

/**
 * Holds the storage and the capture manager of one BradenexCore.
 */
public final class Validator {

    public final Storage storage;
    public final CaptureManager captureManager;

    public Validator(Storage storage, CaptureManager captureManager) {
        this.storage = storage;
        this.captureManager = captureManager;
    }
}
