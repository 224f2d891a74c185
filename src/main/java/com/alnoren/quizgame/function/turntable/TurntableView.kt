/*
 * Draws a six-sector wheel turned by angle, with a fixed pointer on top. startSpin animates angle,
 * and each frame invalidates the view, so onDraw repaints the turned sectors and labels, then the
 * unturned pointer. A spin ends with the middle of a sector of the asked result under the pointer.
 */
package com.alnoren.quizgame.function.turntable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import quizgame.app.R

/**
 * The wheel: six sectors of the three results (2: coins, 1: gift pack, 0: red envelope) under a
 * fixed pointer at the top.
 */
class TurntableView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Sectors clockwise from the top. Each result appears twice, and startSpin aims at the first
     * of the two.
     */
    private val results = intArrayOf(2, 1, 0, 2, 1, 0)
    private val colors = mapOf(2 to Color.parseColor("#F2A900"), 1 to Color.parseColor("#6A4BC4"), 0 to Color.parseColor("#D32F2F"))
    private val labels = mapOf(
        2 to context.getString(R.string.turntable_sector_coins),
        1 to context.getString(R.string.turntable_sector_gift),
        0 to context.getString(R.string.turntable_sector_envelope)
    )
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 14 * resources.displayMetrics.scaledDensity
    }
    private val oval = RectF()
    private val pointer = Path()

    /** The wheel's turn, in degrees clockwise. */
    private var angle = 0f

    /**
     * Turns the wheel a few times round until the pointer stands on a sector of that result, then
     * calls onEnd.
     */
    fun startSpin(result: Int, onEnd: () -> Unit) {
        val sweep = 360f / results.size
        // With six sectors the sweep is 60, so result 0 sits at index 2 and its middle is at 2 *
        // 60 + 30 = 150.
        val center = results.indexOf(result) * sweep + sweep / 2
        val from = angle % 360
        // A turn of 360 - 150 = 210 brings the 150 degree middle to the top, and five full turns
        // come first, so to = 1800 + 210 = 2010. Since from stays under 360, the animation always
        // runs forward.
        val to = 5 * 360f + (360f - center)
        ValueAnimator.ofFloat(from, to).apply {
            duration = 3000
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                angle = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val size = minOf(width, height).toFloat()
        val cx = width / 2f
        val cy = height / 2f
        val radius = size / 2 * 0.92f
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        val sweep = 360f / results.size
        canvas.save()
        canvas.rotate(angle, cx, cy)
        results.forEachIndexed { i, result ->
            // Sector i spans from i * sweep clockwise from the top.
            paint.color = colors.getValue(result)
            // drawArc counts from three o'clock, so -90 puts sector 0 at the top, as startSpin
            // assumes.
            canvas.drawArc(oval, -90f + i * sweep, sweep, true, paint)
            canvas.save()
            // Turning to the middle of the sector lets the label be drawn straight up, at 0.62 of
            // the radius out.
            canvas.rotate(i * sweep + sweep / 2, cx, cy)
            canvas.drawText(labels.getValue(result), cx, cy - radius * 0.62f, textPaint)
            canvas.restore()
        }
        // Restored before the pointer, so the pointer stays still while the wheel turns.
        canvas.restore()
        paint.color = Color.parseColor("#212121")
        pointer.reset()
        // A triangle whose base lies above the rim and whose tip points down 0.08 of the size into
        // the wheel.
        pointer.moveTo(cx - size * 0.05f, cy - radius - size * 0.04f)
        pointer.lineTo(cx + size * 0.05f, cy - radius - size * 0.04f)
        pointer.lineTo(cx, cy - radius + size * 0.08f)
        pointer.close()
        canvas.drawPath(pointer, paint)
    }
}
