package io.bradenex.bradenex_library.capture;

/**
 * What the app changes on the capture screen: title and subtitle string resources (null keeps
 * the default) and whether the cancel button is shown.
 */
public class CaptureScreenMetaData {

    private final Integer titleId;
    private final Integer subTitleId;
    private final boolean defaultCancelButtonEnabled;

    public CaptureScreenMetaData(Integer titleId, Integer subTitleId, boolean defaultCancelButtonEnabled) {
        this.titleId = titleId;
        this.subTitleId = subTitleId;
        this.defaultCancelButtonEnabled = defaultCancelButtonEnabled;
    }

    public Integer getTitleId() {
        return titleId;
    }

    public Integer getSubTitleId() {
        return subTitleId;
    }

    public boolean isDefaultCancelButtonEnabled() {
        return defaultCancelButtonEnabled;
    }
}
