package io.bradenex.bradenex_library.bradenex;

import android.content.Context;

import io.bradenex.bradenex_library.nbv_core.services.social_media.SocialMediaExtractor;

public final class BradenexNBVInternal extends BradenexSession {

    public final nbv_init.NBVInitializer                 initializer;
    public final number_verification.NumberVerifier      verifier;
    public final SocialMediaExtractor socialMediaExtractor;

    public BradenexNBVInternal(Context context) {
        initializer         = new nbv_init.NBVInitializer(context);
        verifier            = new number_verification.NumberVerifier(context);
        socialMediaExtractor = new SocialMediaExtractor(context);
    }
}
