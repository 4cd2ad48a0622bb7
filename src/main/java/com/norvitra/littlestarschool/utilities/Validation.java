/*
 * isPhoneNumber and isEmailAddress share isValid. It trims the input, clears any old error,
 * demands text only when required, and tests non-empty text against the whole pattern, since
 * String.matches needs a full match.
 */
package com.norvitra.littlestarschool.utilities;

import android.widget.EditText;

/**
 * Form checks: each returns true, or sets the field's error and returns false.
 */
public class Validation {
    private static final String PHONE_REGEX = "\\d{10}";
    private static final String EMAIL_REGEX = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";

    public static boolean hasText(EditText editText) {
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError("Required");
            return false;
        }
        editText.setError(null);
        return true;
    }

    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, PHONE_REGEX, "Enter a 10-digit mobile number", required);
    }

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, EMAIL_REGEX, "Enter a valid e-mail address", required);
    }

    private static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (required && !hasText(editText))
            return false;
        if (text.length() > 0 && !text.matches(regex)) {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }
}
