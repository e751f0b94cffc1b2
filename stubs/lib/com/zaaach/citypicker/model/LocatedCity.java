// Stand-in for CityPicker 2.0's LocatedCity: the library is not served by any registry.
package com.zaaach.citypicker.model;

public class LocatedCity extends City {
    public LocatedCity(String city, String province, String code) {
        super(city, province, code);
    }
}
