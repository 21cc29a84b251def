/*
 * Applies the custom typeface named in a TextView's TypefacedTextView typeface attribute. The font
 * file is loaded from the app's assets, and each loaded Typeface is cached by name in a static map
 * so that later views with the same name reuse it.
 */
package com.selvoro.globoidsdk.util;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvoro.globoidsdk.R;

import java.util.HashMap;
import java.util.Map;

public class UtilTypeface {

    private static Map<String, Typeface> typefaceCache = new HashMap<>();

    public static void setTypeface(AttributeSet attrs, TextView view) {
        TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        String typefaceName = typedArray.getString(R.styleable.TypefacedTextView_typeface);

        if (typefaceCache.containsKey(typefaceName)) {
            view.setTypeface(typefaceCache.get(typefaceName));
        } else {
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(
                        view.getContext().getAssets(),
                        typefaceName
                );
            } catch (Exception e) {
                // If the asset cannot be loaded, the view keeps its current typeface and nothing
                // is cached, so the next view with that name tries to load it again.
                return;
            }

            typefaceCache.put(typefaceName, typeface);
            view.setTypeface(typeface);
        }
        typedArray.recycle();
    }
}
