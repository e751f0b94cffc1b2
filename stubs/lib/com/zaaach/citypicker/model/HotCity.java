// Stand-in for CityPicker 2.0's HotCity: the library is not served by any registry.
package com.zaaach.citypicker.model;

public class HotCity extends City {
    public HotCity(String name, String province, String code) {
        super(name, province, code);
    }
}
