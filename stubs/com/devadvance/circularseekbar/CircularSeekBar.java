/*
 * Stand-in for the CircularSeekBar widget (a modified copy, not served by any registry): a
 * filled circle with an arc for the progress and an optional thumb at its end.
 */
package com.devadvance.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularSeekBar extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 60;
    private int progress;
    private boolean showThumb = true;
    private float circleRadius = -1;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.LTGRAY);
        arc.setColor(Color.WHITE);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(12);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    /**
     * The argument is ignored and this stub handles no touch input at all, so the thumb never
     * follows a finger, unlike CircularSeekBar, which moves its thumb and progress when dragged.
     */
    public void setCanMoveSeekThumb(boolean canMove) {
    }

    public void setShowThumb(boolean show) {
        showThumb = show;
        invalidate();
    }

    public void setCircleFillColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    /** radius in pixels; by default the circle fills the view */
    public void setCircleRadius(float radius) {
        circleRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = circleRadius > 0 ? circleRadius : Math.min(cx, cy) - arc.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, fill);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f * progress / max;
        canvas.drawArc(oval, -90, sweep, false, arc);
        if (showThumb) {
            double angle = Math.toRadians(sweep - 90);
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                    arc.getStrokeWidth(), arc);
        }
    }
}
