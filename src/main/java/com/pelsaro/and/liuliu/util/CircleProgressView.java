/*
 * Custom View that draws a filled circle, a shadowed background ring and a progress arc that
 * starts at the top and sweeps clockwise. Sizes and colors come from TasksCompletedView styled
 * attributes. `setProgress` stores the progress and price and schedules a redraw. Below the total,
 * `onDraw` draws the `redpaper` bitmap in the middle; at or above it, it draws "+price分" text.
 */
package com.pelsaro.and.liuliu.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelsaro.and.liuliu.R;

public class CircleProgressView extends View {

    /**
     * Recomputed on every draw from the current view size.
     */
    private int mXCenter;
    private int mYCenter;
    private float mRadius; // 圆的半径
    private Paint mCirclePaint; // 画圆所在的画笔
    private Paint mRingPaint; // 圆环的画笔
    private float mRingRadius; // 圆环的半径
    private int mRingColor; // 圆环的颜色
    private Paint mRingPaintBg; // 圆环背景的画笔
    private int mRingBgColor; // 圆环背景的颜色
    private float mStrokeWidth; // 圆环的宽度
    /**
     * Progress is measured out of this fixed total, so `setProgress` values are effectively
     * percentages.
     */
    private int mTotalProgress = 100; // 总进度
    private int mCircleColor; // 圆的颜色
    private float mTxtHeight; // 测量字体的高度
    private float mTxtWidth; // 测量字体的宽度
    private Bitmap mBitmap;
    private Matrix mMatrix;


    private int mProgress;
    private int mPrice;
    private Paint mTextPaint;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取自定义的属性
        initAttrs(context, attrs);
        // Must run after `initAttrs`, because the paints read the colors, radius and stroke width
        // loaded there.
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TasksCompletedView, 0, 0);
        // Defaults are raw pixels, since `getDimension` returns pixels and the fallback is used as
        // given.
        mRadius = typedArray.getDimension(R.styleable.TasksCompletedView_radius, 70); //半径
        mStrokeWidth = typedArray.getDimension(R.styleable.TasksCompletedView_ringWidth, 10);
        mCircleColor = typedArray.getColor(R.styleable.TasksCompletedView_circleColor, Color.WHITE);
        mRingColor = typedArray.getColor(R.styleable.TasksCompletedView_ringColor, 0xFFFF7500);
        mRingBgColor = typedArray.getColor(R.styleable.TasksCompletedView_ringBgColor, Color.WHITE);

        // Puts the ring's inner edge on the circle's edge: radius 70, stroke 10 → ring radius 75,
        // stroke spanning 70–80.
        mRingRadius = mRadius + mStrokeWidth / 2;
    }

    private void initVariable() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mRingPaintBg = new Paint();
        mRingPaintBg.setAntiAlias(true);
        mRingPaintBg.setColor(mRingBgColor);
        mRingPaintBg.setStyle(Paint.Style.STROKE);
        mRingPaintBg.setStrokeWidth(mStrokeWidth);
        mRingPaintBg.setShadowLayer(2, 1, 1, 0xFFCCCCCC);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mRingColor);
        // Text size is half the radius, for example 35 for a radius of 70.
        mTextPaint.setTextSize(mRadius / 2);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();

        // Full text height, ascent to descent, rounded up; `onDraw` uses a quarter of it to lower
        // the baseline toward the vertical center.
        mTxtHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;
        canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);

        // A square of side 2 × ring radius centered on the view, shared by the background ring and
        // the progress arc.
        RectF oval = new RectF();
        oval.left = (mXCenter - mRingRadius);
        oval.top = (mYCenter - mRingRadius);
        oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
        oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
        canvas.drawArc(oval, 0, 360, false, mRingPaintBg); //画圆环背景

        RectF oval1 = new RectF();
        oval1.left = (mXCenter - mRingRadius);
        oval1.top = (mYCenter - mRingRadius);
        oval1.right = mRingRadius * 2 + (mXCenter - mRingRadius);
        oval1.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
        // The cast makes the division floating point; an int division would give 0 until the
        // progress is complete. For example, 25/100 × 360 = 90°, starting at −90° (twelve
        // o'clock).
        canvas.drawArc(oval1, -90, (float) mProgress / mTotalProgress * 360.0F, false, mRingPaint);  //画圆环的进度

        if (mProgress >= mTotalProgress) {
            String textHint = "+" + mPrice + "分";
            mTxtWidth = mTextPaint.measureText(textHint, 0, textHint.length());
            // Subtracting half the measured width centers the text horizontally; adding a quarter
            // of the text height drops the baseline so the glyphs sit near the vertical center.
            canvas.drawText(textHint, mXCenter - mTxtWidth / 2.0F, mYCenter + mTxtHeight / 4.0F, mTextPaint);
        } else {
            // The bitmap is decoded again on every frame drawn while the progress is incomplete.
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.redpaper);
            // The matrix is built once, on the first incomplete draw, from the size at that
            // moment; later size changes do not move it. For example, a 200×200 view gives scale
            // 0.5, then a translate of (50+16, 50+8) = (66, 58).
            if (mMatrix == null) {
                mMatrix = new Matrix();
                mMatrix.postScale(0.5f, 0.5f);
                float x = getWidth() * 0.5f / 2, y = getHeight() * 0.5f / 2;
                mMatrix.postTranslate(x + 16, y + 8);
            }
            // Drawn with the ring background paint, so its shadow layer also applies to the
            // bitmap.
            canvas.drawBitmap(mBitmap, mMatrix, mRingPaintBg);
        }
    }

    public void setProgress(int currentProgress, int price) {
        mProgress = currentProgress;
        mPrice = price;
        // `postInvalidate` schedules the redraw on the UI thread, so this method can be called
        // from other threads.
        postInvalidate();
    }
}
