/*
 * Fills a shape, then strokes its outline in the given width and color, scaled inward so the whole
 * stroke stays inside the clip bounds.
 */
package net.tornerel.design.widget.kahongguhit.drawable

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape

class KahongguhitShapeDrawable(shape: Shape, private val width: Float, color: Int) : ShapeDrawable(shape) {
    /**
     * Aliases the inherited paint; the stroke paint copies it first, then overrides the style,
     * width and color.
     */
    private val fillPaint: Paint by lazy { paint }
    private var strokePaint: Paint

    init {
        strokePaint = Paint(fillPaint)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = width
        strokePaint.color = color
    }

    override fun onDraw(shape: Shape, canvas: Canvas, paint: Paint) {
        shape.resize(canvas.clipBounds.right.toFloat(), canvas.clipBounds.bottom.toFloat())
        shape.draw(canvas, fillPaint)

        val matrix = Matrix()
        // A width of 4 on 100x50 bounds maps onto 2..98 by 2..48, so the outer half of the
        // centered stroke ends at the edge.
        matrix.setRectToRect(RectF(0.0f,0.0f,canvas.clipBounds.right.toFloat(),canvas.clipBounds.bottom.toFloat()),
                RectF(width/2, width/2, canvas.clipBounds.right-width/2, canvas.clipBounds.bottom-width/2),
                Matrix.ScaleToFit.FILL)
        canvas.concat(matrix)
        shape.draw(canvas, strokePaint)
    }
}
