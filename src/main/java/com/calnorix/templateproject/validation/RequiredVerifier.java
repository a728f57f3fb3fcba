/*
 * Checks that a TextView holds non-blank text and records the reason for a failure in errorCode;
 * subclasses add their own codes.
 */
package com.calnorix.templateproject.validation;

import android.widget.TextView;

/**
 * Passes when the field holds some text.
 */
public class RequiredVerifier {

    /** error code of an empty field */
    public static final int ERROR_REQUIRED = 0;

    protected final TextView field;
    /**
     * -1 means no error; it stays -1 until verify runs, and every passing call sets it back to -1.
     */
    protected int errorCode = -1;

    public RequiredVerifier(TextView field, String name) {
        this.field = field;
    }

    public boolean verify() {
        if (field.getText().toString().trim().length() == 0) {
            errorCode = ERROR_REQUIRED;
            return false;
        }
        errorCode = -1;
        return true;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
