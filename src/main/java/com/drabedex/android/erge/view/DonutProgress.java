/*
 * Draws a full light-grey ring, then an orange arc over it whose sweep is proportional to the
 * clamped progress. The stroke is 3 dp wide.
 */
package com.drabedex.android.erge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a download's progress (0..100) as a coloured arc over a grey circle.
 */
public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 draws as 100 and -1 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the ring inside the view so its edge is not clipped.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(bounds, paint);
        paint.setColor(Color.rgb(255, 102, 0));
        // The arc starts at -90 degrees, which is twelve o'clock, and sweeps clockwise; progress
        // 25 sweeps 90 degrees.
        canvas.drawArc(bounds, -90, progress * 360f / 100, false, paint);
    }
}
