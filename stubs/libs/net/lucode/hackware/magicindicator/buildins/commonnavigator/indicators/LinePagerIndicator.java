/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
 * only the members this app calls, in the generic form the app uses. Tabs of titles in a row; the
 * selected one is coloured, and an optional line marks it.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Interpolator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Interpolator startInterpolator;
    private Interpolator endInterpolator;
    private float left;
    private float right;

    public LinePagerIndicator(Context context) { super(context); }

    public Interpolator getStartInterpolator() { return startInterpolator; }

    public void setStartInterpolator(Interpolator interpolator) { startInterpolator = interpolator; }

    public Interpolator getEndInterpolator() { return endInterpolator; }

    public void setEndInterpolator(Interpolator interpolator) { endInterpolator = interpolator; }

    public void setColors(Integer... colors) {
        // Only the first colour is used here; the library blends the colours between pages.
        if (colors.length > 0) paint.setColor(colors[0]);
    }

    @Override
    public void onPageSelected(View titleView, int position) {
        left = titleView.getLeft();
        right = titleView.getRight();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, right, getHeight(), paint);
    }
}
