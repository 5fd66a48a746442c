// Stand-in for the discrete-scrollview library's ScaleTransformer and Pivot (not served by Maven
// Central): the scale settings of the current and other items, kept as given.
package com.yarolegovich.discretescrollview.transform

class ScaleTransformer private constructor(val maxScale: Float, val minScale: Float, val pivotX: Pivot.X, val pivotY: Pivot.Y) {

    class Builder {
        private var maxScale = 1f
        private var minScale = 0.8f
        private var pivotX = Pivot.X.CENTER
        private var pivotY = Pivot.Y.CENTER
        fun setMaxScale(scale: Float) = apply { maxScale = scale }
        fun setMinScale(scale: Float) = apply { minScale = scale }
        fun setPivotX(pivot: Pivot.X) = apply { pivotX = pivot }
        fun setPivotY(pivot: Pivot.Y) = apply { pivotY = pivot }
        fun build() = ScaleTransformer(maxScale, minScale, pivotX, pivotY)
    }
}

class Pivot {
    enum class X { LEFT, CENTER, RIGHT }
    enum class Y { TOP, CENTER, BOTTOM }
}
