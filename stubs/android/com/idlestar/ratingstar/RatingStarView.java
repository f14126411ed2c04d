/*
 * Stand-in for the ratingstar library, which no registry serves: a row of five stars drawn as
 * plain shapes, a filled circle per star, gold up to the rating (half stars half filled) and grey
 * after it.
 */
package com.idlestar.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RatingStarView extends View {

    private static final int STARS = 5;

    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        empty.setColor(Color.LTGRAY);
        filled.setColor(Color.rgb(0xF5, 0xA6, 0x23));
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(getWidth() / (float) STARS, getHeight());
        float radius = cell * 0.4f;
        float y = getHeight() / 2f;
        for (int i = 0; i < STARS; i++) {
            float x = cell * i + cell / 2f;
            canvas.drawCircle(x, y, radius, empty);
            float part = Math.min(1f, rating - i);
            if (part > 0) {
                canvas.save();
                canvas.clipRect(x - radius, y - radius, x - radius + 2 * radius * part, y + radius);
                canvas.drawCircle(x, y, radius, filled);
                canvas.restore();
            }
        }
    }
}
