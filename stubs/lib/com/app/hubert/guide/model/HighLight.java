// Stand-in for NewbieGuide 2.x's HighLight: the library is not served by any registry.
// A view left uncovered by the guide's dimmed background.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    public enum Shape { CIRCLE, RECTANGLE }

    final View view;
    final Shape shape;
    final int padding;

    HighLight(View view, Shape shape, int padding) {
        this.view = view;
        this.shape = shape;
        this.padding = padding;
    }

    /** The view's bounds, in the coordinates of the given view, grown by the padding. */
    public RectF rectIn(View host) {
        int[] v = new int[2], h = new int[2];
        view.getLocationInWindow(v);
        host.getLocationInWindow(h);
        RectF r = new RectF(v[0] - h[0], v[1] - h[1], v[0] - h[0] + view.getWidth(), v[1] - h[1] + view.getHeight());
        r.inset(-padding, -padding);
        return r;
    }

    public Shape getShape() {
        return shape;
    }
}
