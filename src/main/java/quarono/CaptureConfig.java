/*
 * Describes one capture screen: its title and subtitle string resource ids, its capture type,
 * whether capture is automatic and whether the cancel button is shown. Type and mode are fixed at
 * construction; texts and the cancel flag may be changed by screen metadata.
 */
package quarono;

import io.bradenex.bradenex_library.capture.CaptureScreenMetaData;

public final class CaptureConfig {

    public int titleId;
    public int subtitleId;
    public final int captureType;
    public final boolean automatic;
    public boolean cancelButtonEnabled;

    public CaptureConfig(int titleId, int subtitleId, int captureType, boolean automatic) {
        this.titleId = titleId;
        this.subtitleId = subtitleId;
        this.captureType = captureType;
        // The cancel button starts disabled; only applyMetaData can turn it on.
        this.cancelButtonEnabled = false;
        this.automatic = automatic;
    }

    /**
     * Null metadata changes nothing. A null title or subtitle id keeps the default passed to the
     * constructor, but the cancel flag is always overwritten from the metadata.
     */
    public final void applyMetaData(CaptureScreenMetaData captureScreenMetaData){
        if(captureScreenMetaData == null) return;

        if(captureScreenMetaData.getTitleId() != null){
            this.titleId = captureScreenMetaData.getTitleId();
        }

        if(captureScreenMetaData.getSubTitleId() != null){
            this.subtitleId = captureScreenMetaData.getSubTitleId();
        }

        this.cancelButtonEnabled = captureScreenMetaData.isDefaultCancelButtonEnabled();
    }
}
