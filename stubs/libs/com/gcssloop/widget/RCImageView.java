/*
 * Stand-in for the round-corner views (com.gcssloop.widget), which no registry here serves: only
 * the members this app calls. Clips its content to a rounded rectangle.
 */
package com.gcssloop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RCImageView extends ImageView {
    private final RoundClip round = new RoundClip(this);

    public RCImageView(Context context) { this(context, null); }

    public RCImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public void draw(Canvas canvas) {
        int save = round.clip(canvas, this);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
