/*
 * Draws a horizontal progress bar: a thin black rounded outline around the whole view and a red
 * rounded fill whose width follows progress out of a fixed max of 100. setProgress stores the
 * value and requests a redraw.
 */
package com.pelsaro.and.liuliu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyProgressBar extends View {

    private Paint mPaint = null;
    private int max = 100;
    private int progress = 40;

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Point leftP = new Point(0, 0);
        Point rightP = new Point(getWidth(), getHeight());
        // Casting to double before dividing keeps the fraction; integer division of 40 by 100
        // would give 0.
        drawProgressBar(canvas, leftP, rightP, (double) progress / max);
    }

    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }

    /** 绘制进度条
     *
     * @param canvas 画布
     * @param leftP 进度条左上角点坐标
     * @param rightP 进度条右下角点坐标
     * @param percent 进度占总进度的比例
     */
    private void drawProgressBar(Canvas canvas, Point leftP, Point rightP, double percent) {
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        RectF roundOutLine = new RectF(leftP.x, leftP.y, rightP.x, rightP.y);
        canvas.drawRoundRect(roundOutLine, 10, 10, mPaint);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);
        // The fill sits 1 pixel inside the outline; e.g. width 200 at 40% gives a right edge of
        // (int)(200*0.4) - 1 = 79.
        RectF roundLine = new RectF(leftP.x + 1, leftP.y + 1, (int)(rightP.x * percent) - 1, rightP.y - 1);
        canvas.drawRoundRect(roundLine, 10, 10, mPaint);
    }
}
