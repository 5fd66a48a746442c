package app.constants

import android.graphics.drawable.Drawable
import android.widget.ImageView
import co.rios.vmkev.R
import com.bumptech.glide.Glide

/**
 * Loads pictures from the server into image views.
 */
object ImageLoader {

    /** Shows the placeholder while loading and when there is no picture. */
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?, placeholder: Drawable?) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /** A person's picture, or the profile placeholder; the name describes it. */
    @JvmStatic
    fun loadProfileImage(imageView: ImageView, url: String?, name: String?) {
        imageView.contentDescription = name
        Glide.with(imageView).load(url).placeholder(R.drawable.ic_profile_placeholder)
            .error(R.drawable.ic_profile_placeholder).circleCrop().into(imageView)
    }

    /** Sets the text's start and end drawables, keeping its top and bottom ones. */
    @JvmStatic
    fun setCompoundDrawables(textView: android.widget.TextView, start: Drawable?, end: Drawable?) {
        val current = textView.compoundDrawablesRelative
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, current[1], end, current[3])
    }
}
