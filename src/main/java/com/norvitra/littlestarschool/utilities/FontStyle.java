/*
 * Creates both typefaces on the first call of FontStyle(Context) and hands them out statically.
 */
package com.norvitra.littlestarschool.utilities;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The two typefaces the screens use: the platform's sans-serif light and regular.
 */
public class FontStyle {
    private static Typeface fontLight, fontRegular;

    public static void FontStyle(Context context) {
        // Testing one field is enough because the two are always set together. Later calls change
        // nothing.
        if (fontRegular == null) {
            fontLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
            fontRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        }
    }

    public static Typeface getFontLight() {
        return fontLight;
    }

    public static Typeface getFontRegular() {
        return fontRegular;
    }
}
