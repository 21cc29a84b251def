package com.selvoro.globoidsdk.view;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws and measures its text with the given Typeface (a font from the assets).
 */
class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Both overrides set the same typeface, so the measured width matches the drawn text. The
        // family given to super plays no part in either.
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
