/*
 * Builds and holds, from one shared context, the three components Bradenex calls for number-based
 * verification: the initializer used for login, the flash-call verifier and the social media
 * extractor.
 */
package io.bradenex.bradenex_library.bradenex;

import android.content.Context;

import io.bradenex.bradenex_library.nbv_core.services.social_media.SocialMediaExtractionService;

import cytevia.FlashVerifier;
import quaderen.NbvInitializer;

public final class BradenexNBVInternal extends BradenexBase {

    public final NbvInitializer                 initializer;
    public final FlashVerifier      verifier;
    public final SocialMediaExtractionService socialMediaExtractor;

    public BradenexNBVInternal(Context context) {
        initializer         = new NbvInitializer(context);
        verifier            = new FlashVerifier(context);
        socialMediaExtractor = new SocialMediaExtractionService(context);
    }
}
