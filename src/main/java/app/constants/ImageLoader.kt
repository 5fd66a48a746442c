package app.constants

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import android.widget.ImageView
import co.rios.vmkev.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads pictures from the server into image views.
 */
object ImageLoader {

    /** Shows the placeholder while loading and when there is no picture. */
    @JvmStatic
    fun loadImage(imageView: ImageView?, url: String?, placeholder: Drawable?) {
        if (imageView == null) return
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

    /** Like [loadImage]; a layout without the view skips it. */
    @JvmStatic
    fun load(imageView: ImageView?, url: String?, placeholder: Drawable?) {
        imageView?.let { loadImage(it, url, placeholder) }
    }

    /** A background picture; without one the view keeps its own background. */
    @JvmStatic
    fun loadBackground(imageView: ImageView, url: String?) {
        if (!url.isNullOrEmpty()) Glide.with(imageView).load(url).centerCrop().into(imageView)
    }

    /** The server's colour (#RRGGBB) for the text, or [default] when it sends none or a wrong one. */
    @JvmStatic
    fun setTextColorOrDefault(textView: TextView, color: String?, default: String) {
        textView.setTextColor(try { Color.parseColor(color ?: default) } catch (e: IllegalArgumentException) { Color.parseColor(default) })
    }

    /** A round placeholder of the given colour with the name's initial. */
    @JvmStatic
    fun placeholder(name: String?, colorHex: String): Drawable = InitialDrawable(name?.trim()?.firstOrNull()?.uppercase() ?: "", Color.parseColor(colorHex))

    private class InitialDrawable(private val initial: String, color: Int) : Drawable() {
        private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE; textAlign = Paint.Align.CENTER }

        override fun draw(canvas: Canvas) {
            val b = bounds
            val radius = minOf(b.width(), b.height()) / 2f
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, circle)
            text.textSize = radius
            canvas.drawText(initial, b.exactCenterX(), b.exactCenterY() - (text.descent() + text.ascent()) / 2, text)
        }

        override fun setAlpha(alpha: Int) {
            circle.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            circle.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    /** Sets the text's start and end drawables, keeping its top and bottom ones. */
    @JvmStatic
    fun setCompoundDrawables(textView: android.widget.TextView, start: Drawable?, end: Drawable?) {
        val current = textView.compoundDrawablesRelative
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, current[1], end, current[3])
    }

    @JvmStatic
    fun loadImageWithPlaceholder(imageView: ImageView?, url: String?, placeholder: Drawable?) = loadImage(imageView, url, placeholder)

    @JvmStatic
    fun loadImageWithName(imageView: ImageView, url: String?, name: String?) = loadProfileImage(imageView, url, name)

    // Pictures with a placeholder resource, icons, colours from the server ("#RRGGBB" or
    // "RRGGBB"; an empty or malformed colour gives the default) and the click source of analytics.

    fun loadImage(imageView: ImageView?, url: String?) = loadImage(imageView, url, null as Drawable?)

    fun loadImage(imageView: ImageView?, url: String?, placeholderRes: Int) =
        loadImage(imageView, url, imageView?.let { ContextCompat.getDrawable(it.context, placeholderRes) })

    fun loadImageWithPlaceholder(imageView: ImageView?, url: String?, placeholderRes: Int) = loadImage(imageView, url, placeholderRes)

    fun loadImageWithFallback(imageView: ImageView?, url: String?, placeholder: Drawable?) = loadImage(imageView, url, placeholder)

    fun loadImageWithDrawable(imageView: ImageView?, url: String?, placeholder: Drawable?) = loadImage(imageView, url, placeholder)

    fun loadIcon(imageView: ImageView?, url: String?, placeholder: Drawable? = null) = loadImage(imageView, url, placeholder)

    /** The picture, or the name (its initials) as the view's description while there is none. */
    fun loadImageOrInitials(imageView: ImageView, url: String?, name: String?) = loadProfileImage(imageView, url, name)

    fun loadRoundedImage(imageView: ImageView, url: String?, placeholder: Drawable?, radius: Float) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder)
            .transform(RoundedCorners(maxOf(1, radius.toInt()))).into(imageView)
    }

    /** The icon at the start of the text, [sizePx] square; the placeholder while there is no icon. */
    fun loadDrawableStart(textView: TextView, url: String?, placeholder: Drawable?, sizePx: Int) {
        fun show(icon: Drawable?) {
            icon?.setBounds(0, 0, sizePx, sizePx)
            textView.setCompoundDrawables(icon, null, null, null)
        }
        show(placeholder)
        if (url.isNullOrEmpty()) return
        Glide.with(textView).load(url).into(object : CustomTarget<Drawable>(sizePx, sizePx) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) = show(resource)
            override fun onLoadCleared(cleared: Drawable?) = show(placeholder)
        })
    }

    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
    fun getColorCompat(context: Context, colorRes: Int): Int = getColor(context, colorRes)
    fun getColorFromRes(context: Context, colorRes: Int): Int = getColor(context, colorRes)
    fun getColorRes(context: Context, colorRes: Int): Int = getColor(context, colorRes)
    fun resolveColor(context: Context, colorRes: Int): Int = getColor(context, colorRes)

    /** The server's colour, or [default]. */
    fun parseColor(color: String?, default: Int): Int {
        if (color.isNullOrBlank()) return default
        return try {
            Color.parseColor(if (color.startsWith("#")) color else "#$color")
        } catch (e: IllegalArgumentException) {
            default
        }
    }

    private fun parseColor(color: String?, default: String): Int = parseColor(color, parseColor(default, Color.BLACK))

    fun setTextColor(view: TextView, color: String?, default: Int) = view.setTextColor(parseColor(color, default))
    fun setTextColor(view: TextView, color: String?, default: String) = view.setTextColor(parseColor(color, default))
    fun setTextColors(view: TextView, color: String?, default: String) = setTextColor(view, color, default)
    fun setTextColorOrDefault(view: TextView, color: String?, default: Int) = setTextColor(view, color, default)

    fun setTint(view: ImageView, color: String?, default: String) = view.setColorFilter(parseColor(color, default))
    fun setIconColors(view: ImageView, color: String?, default: String) = setTint(view, color, default)

    fun setBackgroundColor(view: View, color: String?, default: Int) = view.setBackgroundColor(parseColor(color, default))
    fun setBackgroundColor(view: View, color: String?, default: String) = view.setBackgroundColor(parseColor(color, default))
    fun setBackgroundColorOrDefault(view: View, color: String?, default: Int) = setBackgroundColor(view, color, default)
    fun setBackgroundColorOrDefault(view: View, color: String?, default: String) = setBackgroundColor(view, color, default)
    fun setTextBackgroundColor(view: TextView, color: String?, default: String) = setBackgroundColor(view, color, default)

    /** The shape tinted with the server's colour (or the default) becomes the view's background. */
    fun setBackgroundColor(drawable: Drawable?, view: View, color: String?, default: Int) {
        val shape = drawable?.mutate() ?: return
        shape.setTint(parseColor(color, default))
        view.background = shape
    }

    fun setBackgroundColor(drawable: Drawable?, view: View, color: String?, default: String) =
        setBackgroundColor(drawable, view, color, parseColor(default, Color.BLACK))
    fun applyBackgroundColor(drawable: Drawable?, view: View, color: String?, default: Int) = setBackgroundColor(drawable, view, color, default)
    fun setBackgroundDrawable(drawable: Drawable?, view: View, color: String?, default: String) = setBackgroundColor(drawable, view, color, default)
    fun setBackgroundTint(drawable: Drawable?, view: View, color: String?, default: Int) = setBackgroundColor(drawable, view, color, default)

    /** On an image view the tinted shape is its picture; on other views, its background. */
    fun tintDrawable(drawable: Drawable?, view: View, color: String?, default: Int) {
        val shape = drawable?.mutate() ?: return
        shape.setTint(parseColor(color, default))
        if (view is ImageView) view.setImageDrawable(shape) else view.background = shape
    }

    fun tintDrawable(drawable: Drawable?, view: View, color: String?, default: String) =
        tintDrawable(drawable, view, color, parseColor(default, Color.BLACK))

    fun tintDrawable(drawable: Drawable?, color: Int) {
        drawable?.mutate()?.setTint(color)
    }

    fun setDrawableColor(drawable: Drawable?, color: Int) = tintDrawable(drawable, color)

    /** Where a click came from: the screen's source and the section, "source_section". */
    fun getClickSource(source: String?, section: String): String? = if (source.isNullOrEmpty()) section else "${source}_$section"

    fun buildClickSource(source: String?, section: String?): String? = getClickSource(source, section.orEmpty())

    // Live-class lists and chat: a picture that reports whether it loaded, an icon before a text.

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

    /** A person's picture; the name describes it. */
    @JvmStatic
    fun load(imageView: ImageView, url: String?, name: String?) = loadProfileImage(imageView, url, name)
}

