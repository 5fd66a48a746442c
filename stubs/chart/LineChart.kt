// Stand-in for a line-chart library, none of which Maven Central serves: a small view that draws
// its points as a line over a baseline, with their labels kept for reading.
package chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#3F51B5")
        strokeWidth = 4f
        style = Paint.Style.STROKE
    }
    private val axisPaint = Paint().apply { color = Color.LTGRAY }

    /** The points' labels and values (0–[maxValue]), in order. */
    var labels: List<String> = emptyList()
        private set
    var values: List<Float> = emptyList()
        private set
    var maxValue = 100f
        private set

    fun setData(labels: List<String>, values: List<Float>, maxValue: Float) {
        this.labels = labels
        this.values = values
        this.maxValue = maxValue
        invalidate()
    }

    fun clear() = setData(emptyList(), emptyList(), maxValue)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        val width = (width - paddingLeft - paddingRight).toFloat()
        val height = bottom - paddingTop
        canvas.drawLine(left, bottom, left + width, bottom, axisPaint)
        if (values.isEmpty()) return
        val step = if (values.size > 1) width / (values.size - 1) else 0f
        var previous: Pair<Float, Float>? = null
        values.forEachIndexed { i, value ->
            val point = left + i * step to bottom - height * (value / maxValue).coerceIn(0f, 1f)
            previous?.let { canvas.drawLine(it.first, it.second, point.first, point.second, linePaint) }
            canvas.drawCircle(point.first, point.second, 6f, linePaint)
            previous = point
        }
    }
}
