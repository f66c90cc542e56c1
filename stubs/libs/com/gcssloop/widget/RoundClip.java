/*
 * Stand-in for the round-corner views (com.gcssloop.widget), which no registry here serves: only
 * the members this app calls. Clips its content to a rounded rectangle.
 */
package com.gcssloop.widget;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/** The rounded rectangle the RC views clip their drawing to. */
final class RoundClip {
    private final Path path = new Path();
    private final float radius;

    RoundClip(View view) {
        // The radius is fixed at 6dp here; the library reads it from XML round_corner attributes.
        radius = 6 * view.getResources().getDisplayMetrics().density;
    }

    /** Clips [canvas] to [view]'s rounded bounds; gives the save count to restore. */
    int clip(Canvas canvas, View view) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, view.getWidth(), view.getHeight()), radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        return save;
    }
}
