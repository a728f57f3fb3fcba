/*
 * Runs the parent's required-text check first, so an empty field reports ERROR_REQUIRED. Only
 * non-empty text reaches the Patterns.EMAIL_ADDRESS match, which runs on the trimmed text.
 */
package com.calnorix.templateproject.validation;

import android.util.Patterns;
import android.widget.TextView;

/**
 * Passes when the field holds an e-mail address.
 */
public class EmailVerifier extends RequiredVerifier {

    /** error code of text that is not an e-mail address */
    public static final int ERROR_EMAIL = 3;

    public EmailVerifier(TextView field, String name) {
        super(field, name);
    }

    @Override
    public boolean verify() {
        if (!super.verify()) {
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches()) {
            errorCode = ERROR_EMAIL;
            return false;
        }
        return true;
    }
}
