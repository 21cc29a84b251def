/*
 * TextView that applies a font picked by UtilTypeface from its XML attributes.
 */
package com.selvoro.globoidsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvoro.globoidsdk.util.UtilTypeface;

class TypefacedTextView extends TextView {
    
  /**
   * Without attributes there is nothing to read, so the default typeface stays.
   */
  public TypefacedTextView(Context context) {
    super(context);
  }

  public TypefacedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    UtilTypeface.setTypeface(attrs, this);
  }
     
  public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    UtilTypeface.setTypeface(attrs, this);
  }
    
}
