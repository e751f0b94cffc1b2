package com.brivoro.data.library.jgraph.models;

/**
 * One point of a chart: a bar or curve point from {@code lower} up to {@code height} with its X label,
 * or, when {@code drawDot} is set, an extra dot placed between the point before it and the next one at
 * {@code intervalPercent} of the gap (the "I am here" marker). A point with a {@code showMsg} gets a
 * marker line and that text; its {@code intervalPercent} (1 + fraction for bars) moves the marker that
 * far towards the next point.
 */
public class Jchart implements Cloneable {

    private float lower;
    private float height;
    private String xmsg;
    private boolean drawDot;
    private boolean showXMsg;
    private boolean showLine;
    private String showMsg;
    private float intervalPercent;

    public Jchart(float lower, float height, String xmsg, boolean drawDot) {
        this(lower, height, xmsg, drawDot, false);
    }

    public Jchart(float lower, float height, String xmsg, boolean drawDot, boolean showXMsg) {
        this.lower = lower;
        this.height = height;
        this.xmsg = xmsg;
        this.drawDot = drawDot;
        this.showXMsg = showXMsg;
    }

    public float getLower() {
        return lower;
    }

    public float getHeight() {
        return height;
    }

    public String getXmsg() {
        return xmsg;
    }

    public boolean isDrawDot() {
        return drawDot;
    }

    public boolean isShowXMsg() {
        return showXMsg;
    }

    public void setShowXMsg(boolean showXMsg) {
        this.showXMsg = showXMsg;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public float getIntervalPercent() {
        return intervalPercent;
    }

    public void setIntervalPercent(float intervalPercent) {
        this.intervalPercent = intervalPercent;
    }

    @Override
    public Jchart clone() {
        try {
            return (Jchart) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
