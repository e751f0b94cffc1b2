// Stand-in for BGABanner 2.2's BGALocalImageSize: the served 2.1.7 lacks this class.
// The size local images are decoded at: sampled down to at most maxWidth x maxHeight, but not below minWidth x minHeight.
package cn.bingoogolapple.bgabanner;

public class BGALocalImageSize {
    final int maxWidth, maxHeight;
    final float minWidth, minHeight;

    public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }
}
