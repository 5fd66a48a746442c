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

    @JvmStatic
    fun load(imageView: ImageView?, url: String?, placeholder: Drawable?) {
        imageView?.let { loadImage(it, url, placeholder) }
    }

    @JvmStatic
    fun loadImageWithPlaceholder(imageView: ImageView, url: String?, placeholder: Drawable?) = loadImage(imageView, url, placeholder)

    @JvmStatic
    fun loadImageWithName(imageView: ImageView, url: String?, name: String?) = loadProfileImage(imageView, url, name)
}
