package com.brivoro.data.widget.loading;

/**
 * Loading animation styles. Callers pick one by position ({@code Style.values()[7]} is CIRCLE), so the
 * order stays.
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
