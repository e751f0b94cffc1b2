// Stand-in for CityPicker 2.0's LocateState: the library is not served by any registry.
package com.zaaach.citypicker.model;

public class LocateState {
    public static final int LOCATING = 123;
    public static final int SUCCESS = 132;
    public static final int FAILURE = 321;
}
