// Stand-in for the Tencent location SDK's request: the served versions (7.2.5, 7.2.8) lack
// setAllowCache, which the app calls. Interval in ms; a request level above 0 asks for the address.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval = 10000;
    private int requestLevel;
    private boolean allowCache = true;
    private String qq;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public int getRequestLevel() {
        return requestLevel;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    public boolean isAllowCache() {
        return allowCache;
    }

    public TencentLocationRequest setQQ(String qq) {
        this.qq = qq;
        return this;
    }
}
