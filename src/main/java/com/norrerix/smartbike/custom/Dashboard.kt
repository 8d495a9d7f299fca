/*
 * Draws a speedometer-style dial. It has a 270° outer track running from the lower left over the
 * top to the lower right, a full inner ring with 14 ticks, a shaded inner wedge for progress and
 * one for the rest, and "0" and max labels at the two ends. Sizes are fixed dp values and colors
 * are constants; only progress and max come from XML or the setters. onSizeChanged and setPadding
 * compute the center, radii, tick angles, label points and gradient shaders, setProgress and
 * setMax update the sweep angle, and onDraw only reads these cached values.
 */
package com.norrerix.smartbike.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import com.norrerix.smartbike.R

import org.jetbrains.anko.dip

/**
 * 表盘
 */
class Dashboard(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val dialPaint = Paint() // 表盘画笔

    private val outPaint = Paint() // 外圈画笔
    private val innerPaint = Paint() // 内圈画笔

    private val outProgressPaint = Paint() // 外圈进度画笔
    private val innerProgressPaint = Paint() // 内圈进度条画笔
    private val innerProgressBackgroundPaint = Paint()//内圈进度背景画笔

    private val scaleTextPaint = Paint() // 刻度画笔

    private var centerWidth = 0F
    private var centerHeight = 0F
    private var outRadius = 0F
    private var innerRadius = 0F
    private var innerProgressRadius = 0F

    /**
     * 外圈环宽度
     */
    private val outWidth = context.dip(5).toFloat()
    /**
     * 内圈环宽度
     */
    private val innerWidth = context.dip(3).toFloat()
    /**
     * 刻度长度
     */
    private val scaleLength = context.dip(10)
    /**
     * 刻度显示数量
     */
    private val scaleCount = 14
    /**
     * 内圈进度长度
     */
    private val innerProgressLength = context.dip(40).toFloat()
    /**
     * 内外圈之间的间隔
     */
    private val innerOutSpace = context.dip(3)
    /**
     * 表盘颜色
     */
    private val dialColor = Color.BLACK
    /**
     * 外圈环颜色
     */
    private val outColor = Color.GRAY
    /**
     * 内圈环颜色
     */
    private val innerColor = Color.WHITE
    /**
     * 绘制进度条外圈颜色
     */
    private val progressColor = Color.GREEN
    /**
     * 绘制进度条内圈背景颜色
     */
    private val progressBackgroundColor = Color.GRAY
    /**
     * 绘制进度内圈颜色透明度起点值
     */
    private val innerProgressStartAlpha = 17
    /**
     * 绘制进度内圈颜色透明度终点值
     */
    private val innerProgressEndAlpha = 119

    /**
     * 起始角度
     */
    private val startAngel = 135F
    /**
     * 转动扫过角度
     */
    private val sweepAngel = 540F - startAngel * 2
    /**
     * These start from startAngel and sweepAngel, which must stay declared above because
     * initializers run in order. refreshDrawData then insets them so the end ticks do not stick
     * out past the arc ends.
     */
    private var scaleStartAngel = startAngel
    private var scaleSweepAngel = sweepAngel
    /**
     * 绘制刻度字体大小
     */
    private var scaleTextSize = context.dip(16).toFloat()


    /**
     * 最小刻度起始坐标
     */
    private var minScaleX: Float = 0F
    private var minScaleY: Float = 0F
    /**
     * 最大刻度起始坐标
     */
    private var maxScaleX: Float = 0F
    private var maxScaleY: Float = 0F

    /**
     * 当前进度 0-max
     */
    private var progress = 0
    /**
     * 最大进度
     */
    private var max = 100
    /**
     * 最大刻度值
     */
    private var maxString = max.toString()

    /**
     * 进度扫过角度
     */
    private var progressSweepAngel = 0F

    /**
     * The stroke paints draw rings and arcs; the fill paints are for the dial disc, the label text
     * and the gradient wedges.
     */
    init {
        dialPaint.color = dialColor
        dialPaint.isAntiAlias = true
        dialPaint.isDither = true
        dialPaint.style = Paint.Style.FILL

        outPaint.strokeWidth = outWidth
        outPaint.color = outColor
        outPaint.isAntiAlias = true
        outPaint.isDither = true
        outPaint.style = Paint.Style.STROKE

        outProgressPaint.strokeWidth = outWidth
        outProgressPaint.color = progressColor
        outProgressPaint.isAntiAlias = true
        outProgressPaint.isDither = true
        outProgressPaint.style = Paint.Style.STROKE

        innerPaint.strokeWidth = innerWidth
        innerPaint.color = innerColor
        innerPaint.isAntiAlias = true
        innerPaint.isDither = true
        innerPaint.style = Paint.Style.STROKE

        scaleTextPaint.textSize = scaleTextSize
        scaleTextPaint.color = innerColor
        scaleTextPaint.isAntiAlias = true
        scaleTextPaint.isDither = true
        scaleTextPaint.style = Paint.Style.FILL

        // The wedge paints get no color here; refreshDrawData gives them radial gradient shaders
        // once the size is known.
        innerProgressPaint.strokeWidth = innerWidth
        innerProgressPaint.isAntiAlias = true
        innerProgressPaint.isDither = true
        innerProgressBackgroundPaint.style = Paint.Style.FILL

        innerProgressBackgroundPaint.strokeWidth = innerWidth
        innerProgressBackgroundPaint.isAntiAlias = true
        innerProgressBackgroundPaint.isDither = true
        innerProgressBackgroundPaint.style = Paint.Style.FILL
    }

    constructor(context: Context) : this(context, null)

    /**
     * Both init blocks run for either constructor. progressSweepAngel is computed here because the
     * setters are not called for XML values.
     */
    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.Dashboard)
            progress = ta.getInt(R.styleable.Dashboard_progress, progress)
            max = ta.getInt(R.styleable.Dashboard_max, max)
            maxString = max.toString()
            // Example: progress 50 with max 100 gives 270 * 50 / 100 = 135°; progress above max is
            // capped at the full 270°.
            progressSweepAngel = sweepAngel * Math.min(progress, max) / max
            ta.recycle()
        }
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Int) {
        // Every change to progress or max must recompute progressSweepAngel, since onDraw only
        // reads the cached angle.
        this.progress = progress
        progressSweepAngel = sweepAngel * Math.min(progress, max) / max
        postInvalidate()
    }

    /**
     * 设置最大进度
     */
    fun setMax(max: Int) {
        this.max = max
        // maxString is cached so onDraw does not build the label on every frame.
        maxString = max.toString()
        progressSweepAngel = sweepAngel * Math.min(progress, max) / max
        postInvalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //刷新绘制数据
        refreshDrawData()
    }

    /**
     * 设置填充
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        //刷新绘制数据
        refreshDrawData()
    }

    /**
     * 刷新绘制数据
     */
    private fun refreshDrawData() {
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom

        centerWidth = contentWidth / 2f + paddingLeft
        centerHeight = contentHeight / 2f + paddingTop

        // Example (density 1, 200x200, no padding): radius 100 gives outRadius 97.5, innerRadius
        // 100-3-5-1.5 = 90.5 and innerProgressRadius 92.
        val radius = Math.min(contentWidth, contentHeight) / 2f

        outRadius = radius - outWidth / 2

        //内部半径 除去外圈后 再走内外间隔，最后为1/2内圈宽度
        innerRadius = radius - innerOutSpace - outWidth - innerWidth / 2

        //内部进度条为一个图形，占用的圆为内部的半径
        innerProgressRadius = radius - innerOutSpace - outWidth

        //刻度两端各向内偏移半个内圈宽度所对应的角度
        val scaleOffset = (innerWidth / 2 / (2 * radius * Math.PI) * 360).toFloat()
        // Half the inner width is taken as an arc length and turned into degrees on a circle of
        // the full radius: 1.5 / (2π·100) · 360 ≈ 0.86°, which gives a 135.86° start and a 268.28°
        // sweep.
        scaleStartAngel = startAngel + scaleOffset
        scaleSweepAngel = sweepAngel - 2 * scaleOffset

        //计算最小刻度数字坐标
        val l = innerProgressRadius - innerProgressLength
        minScaleX =
                (centerWidth - l * Math.sin((scaleStartAngel - 90) / 180 * Math.PI)).toFloat()
        minScaleY =
                (centerHeight + l * Math.cos((scaleStartAngel - 90) / 180 * Math.PI)).toFloat()
        //计算最大刻度数字坐标
        maxScaleX =
                (centerWidth + l * Math.sin((scaleStartAngel - 90) / 180 * Math.PI)).toFloat()
        maxScaleY =
                (centerHeight + l * Math.cos((scaleStartAngel - 90) / 180 * Math.PI)).toFloat()

        // Before layout, or with padding as large as the view, there is no ring to shade yet;
        // onSizeChanged computes it again.
        if (innerProgressRadius <= 0) return
        //径向渐变的分界点
        val stop = 1 - innerProgressLength / innerProgressRadius
        //设置内圈进度径向渐变，中心到分界点透明，分界点到边缘由起点透明度渐变到终点透明度
        innerProgressPaint.shader = RadialGradient(
            centerWidth, centerHeight, innerProgressRadius,
            intArrayOf(
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                progressColor.plusAlpha(innerProgressStartAlpha),
                progressColor.plusAlpha(innerProgressEndAlpha)
            ), floatArrayOf(0F, stop, stop, 1F), Shader.TileMode.CLAMP)
        //设置内圈进度背景径向渐变，中心到分界点透明，分界点到边缘由起点透明度渐变到终点透明度
        innerProgressBackgroundPaint.shader = RadialGradient(
            centerWidth, centerHeight, innerProgressRadius,
            intArrayOf(
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                progressBackgroundColor.plusAlpha(innerProgressStartAlpha),
                progressBackgroundColor.plusAlpha(innerProgressEndAlpha)
            ), floatArrayOf(0F, stop, stop, 1F), Shader.TileMode.CLAMP)

    }

    /**
     * Int 函数 控制透明度变换
     */
    private fun Int.plusAlpha(alpha: Int): Int {
        // Scales the color's own alpha by alpha/255 in integer math and keeps RGB. Opaque green
        // with 17 gives alpha 17, while a color at alpha 128 with 17 gives 8.
        return Color.argb(
            Color.alpha(this) * alpha / 255,
            Color.red(this),
            Color.green(this),
            Color.blue(this)
        )
    }

    /**
     * The order sets the stacking: the dial disc first, then the track, ring and ticks, then the
     * translucent wedges over them, then the outer progress arc over its grey track, and the
     * labels last on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawDial(canvas)
        drawOut(canvas)
        drawInner(canvas)
        drawScale(canvas)
        drawInnerProgress(canvas)
        drawInnerProgressBackground(canvas)
        drawOutProgress(canvas)
        drawMinText(canvas)
        drawMaxText(canvas)
    }

    /**
     * 绘制背景
     */
    private fun drawDial(canvas: Canvas) {
        // The dial fill uses the wedge radius, so it stops innerOutSpace short of the outer
        // track's inner edge and leaves a gap there.
        canvas.drawCircle(centerWidth, centerHeight, innerProgressRadius, dialPaint)
    }

    /**
     * 绘制弧线所用的矩形
     */
    private val tempRectF = RectF()

    /**
     * 绘制外圈
     */
    private fun drawOut(canvas: Canvas) {
        tempRectF.left = centerWidth - outRadius
        tempRectF.right = centerWidth + outRadius
        tempRectF.top = centerHeight - outRadius
        tempRectF.bottom = centerHeight + outRadius

        // Only the 270° track is drawn, so the bottom 90° stays open.
        canvas.drawArc(tempRectF, startAngel, sweepAngel, false, outPaint)
    }

    /**
     * 绘制内圈
     */
    private fun drawInner(canvas: Canvas) {
        canvas.drawCircle(centerWidth, centerHeight, innerRadius, innerPaint)
    }

    /**
     * 绘制刻度
     */
    private fun drawScale(canvas: Canvas) {
        // Each tick starts on the inner ring at angle 0 (3 o'clock) and points inward; the canvas
        // is rotated instead of computing each point.
        val startX = centerWidth + innerRadius
        val startY = centerHeight
        // 14 ticks have 13 gaps, so with a 268.28° sweep each step is about 20.6°.
        val scaleAngel = scaleSweepAngel / (scaleCount - 1)

        // save/restore undoes all the rotations, including the extra one after the last tick, so
        // later draws are not rotated.
        canvas.save()
        canvas.rotate(scaleStartAngel, centerWidth, centerHeight)

        for (i in 0 until scaleCount) {
            canvas.drawLine(startX, startY, startX - scaleLength, startY, innerPaint)
            canvas.rotate(scaleAngel, centerWidth, centerHeight)
        }
        canvas.restore()
    }

    /**
     * 绘制内圈进度条
     */
    private fun drawInnerProgress(canvas: Canvas) {
        // useCenter true draws a pie wedge from the center. The gradient keeps its inner part
        // transparent, so only the band near the rim is shaded.
        tempRectF.left = centerWidth - innerProgressRadius
        tempRectF.right = centerWidth + innerProgressRadius
        tempRectF.top = centerHeight - innerProgressRadius
        tempRectF.bottom = centerHeight + innerProgressRadius

        //扇形填充内圈进度
        canvas.drawArc(tempRectF, startAngel, progressSweepAngel, true, innerProgressPaint)

    }

    /**
     * 绘制内圈进度背景
     */
    private fun drawInnerProgressBackground(canvas: Canvas) {
        tempRectF.left = centerWidth - innerProgressRadius
        tempRectF.right = centerWidth + innerProgressRadius
        tempRectF.top = centerHeight - innerProgressRadius
        tempRectF.bottom = centerHeight + innerProgressRadius

        // The background wedge starts where the progress wedge ends and covers the rest of the
        // sweep, so together they span sweepAngel.
        canvas.drawArc(
            tempRectF,
            startAngel + progressSweepAngel,
            sweepAngel - progressSweepAngel,
            true,
            innerProgressBackgroundPaint
        )
    }

    /**
     * 绘制外圈进度条
     */
    private fun drawOutProgress(canvas: Canvas) {
        tempRectF.left = centerWidth - outRadius
        tempRectF.right = centerWidth + outRadius
        tempRectF.top = centerHeight - outRadius
        tempRectF.bottom = centerHeight + outRadius

        //绘制弧线，保持线宽
        canvas.drawArc(tempRectF, startAngel, progressSweepAngel, false, outProgressPaint)
    }

    /**
     * 绘制数字
     */
    private fun drawMinText(canvas: Canvas) {
        // The "0" label is left-aligned at the lower-left point and the max label is right-aligned
        // at the lower-right point, so each extends toward the center; y is the text baseline.
        scaleTextPaint.textAlign = Paint.Align.LEFT
        canvas.drawText("0", minScaleX, minScaleY, scaleTextPaint)
    }

    private fun drawMaxText(canvas: Canvas) {
        scaleTextPaint.textAlign = Paint.Align.RIGHT
        canvas.drawText(maxString, maxScaleX, maxScaleY, scaleTextPaint)
    }
}
