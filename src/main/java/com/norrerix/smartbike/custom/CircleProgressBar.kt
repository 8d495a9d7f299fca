/*
 * Draws a circular progress ring: a filled inner disc, a full background ring, and a clockwise
 * progress arc that starts at the bottom. XML attributes set progress, max, stroke width and
 * colors at construction. onSizeChanged and setPadding compute the center and radii, and onDraw
 * only reads those cached values. setProgress and setMax store the value and schedule a redraw, so
 * a progress change never needs the geometry recomputed.
 */
package com.norrerix.smartbike.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.norrerix.smartbike.R

/**
 * 圆形进度条
 */
class CircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * The background ring and the progress arc share this paint, so each draw method sets its
     * color and stroke width before drawing.
     */
    private val progressPaint = Paint() // 进度画笔
    private val innerBackgroundPaint = Paint() // 内圆背景画笔


    private var centerWidth = 0F
    private var centerHeight = 0F

    private var innerBackgroundRadius = 0F
    private var progressRadius = 0F

    /**
     * 当前进度 0-max
     */
    private var progress = 0
    /**
     * 最大进度
     */
    private var max = 100
    /**
     * 绘制进度线宽度
     */
    private var progressWidth = 0F
    /**
     * 绘制进度条颜色
     */
    private var progressColor = 0
    /**
     * 绘制进度背景颜色
     */
    private var progressBackgroundColor = 0
    /**
     * 内圈背景色
     */
    private var innerBackgroundColor = 0

    init {
        progressPaint.isDither = true
        progressPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.STROKE

        innerBackgroundPaint.isDither = true
        innerBackgroundPaint.isAntiAlias = true
        innerBackgroundPaint.style = Paint.Style.FILL
    }

    /**
     * Both init blocks run for either constructor, because this one delegates to the primary
     * constructor with null attrs.
     */
    constructor(context: Context) : this(context, null)

    init {
        // Without attrs the defaults stay: progress 0, max 100, stroke width 0 and every color 0.
        // Color 0 is fully transparent.
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar)
            progress = ta.getInt(R.styleable.CircleProgressBar_progress, progress)
            max = ta.getInt(R.styleable.CircleProgressBar_max, max)

            progressWidth = ta.getDimension(R.styleable.CircleProgressBar_progress_width, progressWidth)
            progressColor = ta.getColor(R.styleable.CircleProgressBar_progress_color, progressColor)
            progressBackgroundColor = ta.getColor(R.styleable.CircleProgressBar_progress_background_color, progressBackgroundColor)
            innerBackgroundColor = ta.getColor(R.styleable.CircleProgressBar_innerBackgroundColor, innerBackgroundColor)

            // recycle releases the TypedArray, so it has to come after the last read.
            ta.recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //刷新绘制数据
        refreshDrawData()
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Int) {
        // The value is not clamped here; drawProgress caps it at max when drawing.
        this.progress = progress
        postInvalidate()
    }

    /**
     * 设置最大进度
     */
    fun setMax(max: Int) {
        this.max = max
        postInvalidate()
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
        // Before the first layout, width and height are 0, so a setPadding call at that point
        // gives negative sizes. onSizeChanged recomputes once the view is measured.
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom

        //计算圆心
        centerWidth = contentWidth / 2f + paddingLeft
        centerHeight = contentHeight / 2f + paddingTop

        // A stroke is centered on its path, so the ring path sits half a stroke inside the edge
        // and the disc ends where the stroke's inner edge begins. Example: 200x100 content and
        // width 10 give center (100,50), radius 50, ring path 45 and disc 40.
        val radius = Math.min(contentWidth, contentHeight) / 2f

        //计算半径
        progressRadius = radius - progressWidth / 2
        //内部背景半径设置为 进度板半径-进度线宽度尺寸
        innerBackgroundRadius = radius - progressWidth
    }

    /**
     * Drawn back to front: the disc, then the full background ring, then the progress arc on top
     * of it.
     */
    override fun onDraw(canvas: Canvas) {
        drawInnerBackground(canvas)
        drawProgressBackground(canvas)
        drawProgress(canvas)
    }

    /**
     * 绘制内部背景
     */
    private fun drawInnerBackground(canvas: Canvas) {
        innerBackgroundPaint.color = innerBackgroundColor
        canvas.drawCircle(centerWidth, centerHeight, innerBackgroundRadius, innerBackgroundPaint)
    }

    /**
     * 绘制进度背景
     */
    private fun drawProgressBackground(canvas: Canvas) {
        progressPaint.color = progressBackgroundColor
        progressPaint.strokeWidth = progressWidth

        canvas.drawCircle(centerWidth, centerHeight, progressRadius, progressPaint)
    }

    /**
     * 进度弧所在的矩形
     */
    private val tempRectF = RectF()

    /**
     * 绘制进度
     */
    private fun drawProgress(canvas: Canvas) {
        // Example: progress 25 with max 100 gives 90°, and progress above max stays at 360°. Angle
        // 90 on the canvas points straight down, and positive sweeps run clockwise.
        val sweepAngle = (Math.min(progress, max) * 360f / max)
        //左边距
        tempRectF.left = centerWidth - progressRadius
        //右边距
        tempRectF.right = centerWidth + progressRadius
        //上边距
        tempRectF.top = centerHeight - progressRadius
        //下边距
        tempRectF.bottom = centerHeight + progressRadius

        //绘制进度
        progressPaint.color = progressColor
        progressPaint.strokeWidth = progressWidth

        canvas.drawArc(tempRectF, 90F, sweepAngle, false, progressPaint)
    }
}
