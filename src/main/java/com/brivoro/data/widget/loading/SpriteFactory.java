package com.brivoro.data.widget.loading;

import com.brivoro.data.widget.loading.sprite.Sprite;
import com.brivoro.data.widget.loading.style.Circle;

/** Creates the animated drawable of a {@link Style}. */
public final class SpriteFactory {

    private SpriteFactory() {
    }

    /** Only CIRCLE is drawn in this app (the loading dialog); the other styles have no animation here. */
    public static Sprite create(Style style) {
        if (style == Style.CIRCLE) {
            return new Circle();
        }
        throw new IllegalArgumentException("no animation for " + style);
    }
}
