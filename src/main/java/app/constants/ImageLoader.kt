package app.constants

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.rios.vmkev.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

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

    // Live-class lists and chat (issue 19)

    interface AnyImageLoadCallback {
        fun onResult(isImageLoaded: Boolean, name: String)
    }

    /** Loads a person's picture and tells whether it loaded (the caller shows initials otherwise). */
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String, name: String, callback: AnyImageLoadCallback) {
        imageView.contentDescription = name
        Glide.with(imageView).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                callback.onResult(false, name)
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                callback.onResult(true, name)
                return false
            }
        }).into(imageView)
    }

    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /** The colour of a "#RRGGBB" text, or [default] when it is empty or not a colour. */
    private fun parseColor(color: String?, default: Int): Int =
        try { if (color.isNullOrEmpty()) default else Color.parseColor(color) } catch (e: IllegalArgumentException) { default }

    @JvmStatic
    fun setBackgroundColorOrDefault(view: View, color: String?, default: Int) = view.setBackgroundColor(parseColor(color, default))

    @JvmStatic
    fun setTextColor(textView: TextView, color: String?, default: Int) = textView.setTextColor(parseColor(color, default))

    @JvmStatic
    fun tintDrawable(drawable: Drawable?, color: Int) {
        drawable?.mutate()?.setTint(color)
    }

    /** Puts an icon of [sizePx] at the start of the text: the placeholder, replaced by the icon at [url] once loaded. */
    @JvmStatic
    fun loadIcon(textView: TextView, url: String?, placeholder: Drawable?, sizePx: Int) {
        placeholder?.setBounds(0, 0, sizePx, sizePx)
        textView.setCompoundDrawables(placeholder, null, null, null)
        if (url.isNullOrEmpty()) return
        Glide.with(textView).load(url).into(object : CustomTarget<Drawable>(sizePx, sizePx) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                resource.setBounds(0, 0, sizePx, sizePx)
                textView.setCompoundDrawables(resource, null, null, null)
            }

            override fun onLoadCleared(placeholder: Drawable?) = Unit
        })
    }

    @JvmStatic
    fun loadRemoteImageWithPlaceholder(textView: TextView, url: String?, placeholder: Drawable?, sizePx: Int) =
        loadIcon(textView, url, placeholder, sizePx)
}
