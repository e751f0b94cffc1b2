/*
 * Loading animation styles; SpriteFactory.create builds CIRCLE and throws for the others.
 */
package com.brivoro.data.widget.loading;

/**
 * Loading animation styles.
 */
public enum Style {
    ROTATING_PLANE,
    DOUBLE_BOUNCE,
    WAVE,
    WANDERING_CUBES,
    PULSE,
    CHASING_DOTS,
    THREE_BOUNCE,
    CIRCLE
}
