package com.brivoro.data.library.jgraph.inter;

/** Formats the value of a Y-axis reference line as its label. */
public interface GraphYaxisText {
    String getYaxisText(int y);
}
