/*
 * Groups string error codes into nested holder classes by area: general session and input errors
 * in the 100 range, phone number verification errors in the 200 range, and social media extraction
 * errors in the 300 range. Each code is wrapped in a BradenexError when it is reported, as the
 * extraction service does for bad tokens, email or platform input.
 */
package io.bradenex.bradenex_library.errors;

public class NBVErrorConstants {

    public static final class NBVGeneralError {
        public static final String GENERAL_ERROR = "ESN-101";
        public static final String USER_NAME_ERROR = "ESN-102";
        public static final String PASSWORD_ERROR = "ESN-103";
        public static final String BIOMETRIC_TOKEN_ERROR = "ESN-104";
        public static final String NO_INTERNET_CONNECTION = "ESN-105";
        public static final String NOT_INITIALIZED_ERROR = "ESN-106";
        public static final String TOKEN_ERROR = "ESN-107";
        public static final String RESULT_ERROR = "ESN-108";
        public static final String SESSION_FAILED = "ESN-109";
    }

    public static final class PhoneNumberVerificationError {
        public static final String CALL_LOG_PERMISSION_NOT_GRANTED = "ESN-201";
        public static final String PHONE_NUMBER_ERROR = "ESN-202";
        public static final String MISSED_CALL_NUMBER_ERROR = "ESN-203";
    }

    /**
     * Codes raised by extraction input checks: a malformed email, a missing previous token, or a
     * platform list that is empty or holds an unknown entry.
     */
    public static final class SocialMediaExtractionError {
        public static final String EMAIL_ERROR = "ESN-301";
        public static final String PREVIOUS_TOKEN_ERROR = "ESN-302";
        public static final String SOCIAL_PLATFORMS_ERROR = "ESN-303";
    }
}
