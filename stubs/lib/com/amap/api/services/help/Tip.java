// Stand-in for the AMap search SDK's input tip (see Inputtips.java for why AMap search is stood in).
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private final String name;
    private final String adcode;
    private final String address;
    private final LatLonPoint point;

    Tip(String name, String adcode, String address, LatLonPoint point) {
        this.name = name;
        this.adcode = adcode;
        this.address = address;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public String getAdcode() {
        return adcode;
    }

    /** Never null; empty when the place has no street address. */
    public String getAddress() {
        return address;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
