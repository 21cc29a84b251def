package com.selvoro.video.player.util

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces of the option panels, from the platform's families (like VideoInfoPlugin's): titles bold condensed,
 * the selected option bold, the others regular.
 */
object FontUtils {

    /**
     * Families are looked up by name among the platform's fonts, so no font asset is needed.
     */
    fun titleTypeface(context: Context?): Typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)

    fun selectedTypeface(context: Context?): Typeface = Typeface.create("sans-serif", Typeface.BOLD)

    fun unselectedTypeface(context: Context?): Typeface = Typeface.create("sans-serif", Typeface.NORMAL)
}
