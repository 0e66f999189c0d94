/*
 * Draws a ring chart: four coloured sectors whose sweeps in degrees are circle1 to circle4, laid
 * end to end from 0 degrees, then a grey sector for what is left of 360. A white oval inset by
 * center on every side is painted over the middle, so only a ring of thickness center stays
 * visible.
 */
package com.ixnotix.jicengyisheng.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

@SuppressLint("DrawAllocation")
public class CircleDrawView extends View{

    private float startX;
    private float startY;
    private float stopX;
    private float stopY;
    private float circle1;
    private float circle2;
    private float circle3;
    private float circle4;
    private float center;

    public CircleDrawView(Context context,float startX,float startY,float stopX,float stopY,float circle1,float circle2,float circle3,float circle4,float center) {
        super(context);
        this.startX = startX;
        this.startY=startY;
        this.stopX=stopX;
        this.stopY=stopY;
        this.circle1=circle1;
        this.circle2=circle2;
        this.circle3=circle3;
        this.circle4=circle4;
        this.center=center;
    }

    /**
     * All fields stay 0 here, so both ovals are empty rectangles and nothing visible is drawn.
     */
    public CircleDrawView(Context context) {
        super(context);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.RED);

        // 大圆的范围
        RectF oval2 = new RectF(startX, startY, stopX,
                stopY);
        // The first sector starts at 0 degrees, the three o'clock position, and sweeps clockwise.
        p.setColor(0xfffc5340);
        // 绘制大圆
        canvas.drawArc(oval2, 0, circle1, true,// 第五个参数true为扇形，false为弧形
                p);
        p.setColor(0xfffdad0d);
        // Each start angle is the sum of the sweeps before it, so the sectors touch without
        // overlapping.
        canvas.drawArc(oval2, circle1, circle2, true,p);
        p.setColor(0xff8ec549);
        canvas.drawArc(oval2, circle1+circle2, circle3, true,p);
        p.setColor(0xff3197d8);
        canvas.drawArc(oval2, circle1+circle2+circle3, circle4, true,p);
        p.setColor(0xffdedede);
        // The grey sweep is clamped at 0: with sweeps 100, 100, 100 and 100 the sum is 400, 360 -
        // 400 is negative, so no grey is drawn.
        canvas.drawArc(oval2, circle1+circle2+circle3+circle4, (360-(circle1+circle2+circle3+circle4))>0?(360-(circle1+circle2+circle3+circle4)):0, true,p);
        // 设置内圆的范围
        RectF oval3 = new RectF(startX+center, startY+center, stopX-center,
                stopY-center);
        p.setColor(Color.WHITE);
        // 绘制内圆,达到环形的效果
        canvas.drawArc(oval3, 0, 360, true, p);

    }
}
