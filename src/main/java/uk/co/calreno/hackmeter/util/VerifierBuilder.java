/*
 * Chains RequiredVerifier checks through registerVerifier, which returns this. After verify,
 * getVerifier and getErrorCode describe the check that failed, and an empty list always passes.
 */
package uk.co.calreno.hackmeter.util;

import com.calnorix.templateproject.validation.RequiredVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs form checks in the order they were registered and stops at the first that fails.
 */
public class VerifierBuilder {

    private final List<RequiredVerifier> verifiers = new ArrayList<RequiredVerifier>();
    private RequiredVerifier failed;

    public VerifierBuilder registerVerifier(RequiredVerifier verifier) {
        verifiers.add(verifier);
        return this;
    }

    public boolean verify() {
        // Reset on every run, so a passing run clears the earlier failure; getErrorCode then
        // returns -1, as it also does before any run.
        failed = null;
        for (RequiredVerifier verifier : verifiers) {
            if (!verifier.verify()) {
                failed = verifier;
                return false;
            }
        }
        return true;
    }

    /** the check that failed */
    public RequiredVerifier getVerifier() {
        return failed;
    }

    /** 0: a required value is missing, 3: not an e-mail address */
    public int getErrorCode() {
        return failed == null ? -1 : failed.getErrorCode();
    }
}
