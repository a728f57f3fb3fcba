/*
 * Replaces the platform's password mask with a view of the text that reports the same length,
 * answers '*' for every character and prints as a row of as many stars.
 */
package uk.co.calreno.hackmeter.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows each password character as '*'.
 */
public class MyPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        // The anonymous sequence keeps the source reference rather than a copy, so its length and
        // star string follow the source's current length; a 5-character source prints as five
        // stars.
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                return '*';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return source.subSequence(start, end);
            }

            @Override
            public String toString() {
                StringBuilder stars = new StringBuilder();
                for (int i = 0; i < source.length(); i++) {
                    stars.append('*');
                }
                return stars.toString();
            }
        };
    }
}
