package app.constants

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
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

    /** Puts the drawables at the start and the end of the text. */
    @JvmStatic
    fun setDrawables(textView: TextView, start: Drawable?, end: Drawable?) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, null, end, null)
    }
}
