// Stand-in for a bar-chart library, none of which Maven Central serves: a small view that draws
// its values as bars scaled to the largest, with their labels kept for reading.
package chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#3F51B5") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = 28f; textAlign = Paint.Align.CENTER }

    /** The bars' labels and values, in order. */
    var labels: List<String> = emptyList()
        private set
    var values: List<Float> = emptyList()
        private set

    fun setData(labels: List<String>, values: List<Float>) {
        this.labels = labels
        this.values = values
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (values.isEmpty()) return
        val slot = (width - paddingLeft - paddingRight).toFloat() / values.size
        val bottom = height - paddingBottom - textPaint.textSize
        val top = paddingTop.toFloat()
        val max = values.maxOrNull()?.takeIf { it > 0 } ?: 1f
        values.forEachIndexed { i, value ->
            val left = paddingLeft + i * slot
            canvas.drawRect(left + slot / 4, bottom - (bottom - top) * value / max, left + slot * 3 / 4, bottom, barPaint)
            canvas.drawText(labels.getOrElse(i) { "" }, left + slot / 2, height - paddingBottom.toFloat(), textPaint)
        }
    }
}
