// Stand-in for the Tencent location SDK's fix: the served SDK lacks TencentLocationRequest.setAllowCache,
// which the app calls; the stand-in's manager reports the framework LocationManager's fix through this type.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    String getAddress();

    String getProvince();

    String getCity();

    String getCityCode();

    String getDistrict();

    double getLatitude();

    double getLongitude();
}
