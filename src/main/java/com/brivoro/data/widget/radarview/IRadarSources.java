package com.brivoro.data.widget.radarview;

/** One axis of a {@link RadarView}: its title and its score (0..10). */
public interface IRadarSources {
    /** Whether the score is written next to the title. */
    boolean drawScore();

    float score();

    String title();
}
