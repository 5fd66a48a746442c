/*
 * Wraps ImageLoader's colour, background and image-loading helpers as extension and top-level
 * functions, each passing its arguments straight through to ImageLoader.
 */
package app.constants

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

// The extension forms of ImageLoader's colour and picture helpers.

/** Tints this shape with the server's colour (or the default) and makes it the view's background. */
fun Drawable.bgImage(view: View, color: String?, default: String) = ImageLoader.setBackgroundColor(this, view, color, default)

/**
 * This one takes its fallback colour as a string, like bgImage, while setTextColor below takes it
 * as an Int; both hand the server colour to ImageLoader.
 */
fun TextView.color(color: String?, default: String) = ImageLoader.setTextColor(this, color, default)

fun TextView.setTextColor(color: String?, default: Int) = ImageLoader.setTextColor(this, color, default)

fun View.setBackgroundColor(color: String?, default: Int) = ImageLoader.setBackgroundColor(this, color, default)

/**
 * Unlike bgImage, this is not an extension: the drawable may be null and the fallback is an Int.
 */
fun setBackgroundDrawableColor(drawable: Drawable?, view: View, color: String?, default: Int) =
    ImageLoader.setBackgroundColor(drawable, view, color, default)

fun getColorCompat(context: Context, colorRes: Int): Int = ImageLoader.getColor(context, colorRes)

fun ImageView.loadImage(url: String?, placeholderRes: Int) = ImageLoader.loadImage(this, url, placeholderRes)

/**
 * Only another name for loadImage.
 */
fun ImageView.loadImageFromUrl(url: String?, placeholderRes: Int) = loadImage(url, placeholderRes)
