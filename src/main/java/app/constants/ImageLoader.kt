package app.constants

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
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

    /** A person's picture; the name describes it. */
    @JvmStatic
    fun load(imageView: ImageView, url: String?, name: String?) = loadProfileImage(imageView, url, name)
}

