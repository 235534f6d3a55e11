// Stand-in for reCAPTCHA Enterprise's RecaptchaErrorCode: why a client or token request failed.
package com.google.android.recaptcha;

public enum RecaptchaErrorCode {
    UNKNOWN_ERROR,
    NETWORK_ERROR,
    INVALID_SITEKEY,
    INVALID_KEYTYPE,
    INVALID_PACKAGE_NAME,
    INVALID_ACTION,
    INVALID_TIMEOUT,
    NO_NETWORK_FOUND,
    INTERNAL_ERROR
}
