package com.renvirix.jiangyinbusiness.ui.store.contract;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as plain shapes: a green track with the knob on the right when selected
 * (on), a grey track with the knob on the left when not. A tap flips the selected state and
 * reports the new state.
 */
public class SwitchButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnSwitchButtonClick onSwitchButtonClick;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSwitchButtonClick(OnSwitchButtonClick onSwitchButtonClick) {
        this.onSwitchButtonClick = onSwitchButtonClick;
    }

    @Override
    public boolean performClick() {
        setSelected(!isSelected());
        if (onSwitchButtonClick != null) {
            onSwitchButtonClick.onClick(isSelected());
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(isSelected() ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xBD, 0xBD, 0xBD));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = isSelected() ? getWidth() - radius : radius;
        canvas.drawCircle(knobX, radius, radius * 0.8f, paint);
    }

    public interface OnSwitchButtonClick {
        /**
         * @param selected the state after the tap: true is on
         */
        void onClick(boolean selected);
    }
}
