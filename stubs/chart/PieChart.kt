// Stand-in for a pie-chart library, none of which Maven Central serves: a small view that draws its
// values (percentages) as slices of a circle, in order, with the values kept for reading.
package chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()

    /** The slices' values and colours, in order; empty when there is nothing to show. */
    var values: List<Float> = emptyList()
        private set
    var colors: List<Int> = emptyList()
        private set

    fun setData(values: List<Float>, colors: List<Int>) {
        this.values = values
        this.colors = colors
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val total = values.sum().takeIf { it > 0 } ?: return
        val size = minOf(width, height).toFloat()
        bounds.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        var start = -90f
        values.forEachIndexed { index, value ->
            paint.color = colors.getOrElse(index) { Color.GRAY }
            val sweep = value / total * 360f
            canvas.drawArc(bounds, start, sweep, true, paint)
            start += sweep
        }
    }
}
