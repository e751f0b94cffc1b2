/*
 * Keeps one shared, mutable list of HotCity entries for the whole process.
 */
package com.brivoro.data.data;

import com.zaaach.citypicker.model.HotCity;

import java.util.ArrayList;
import java.util.List;

public class CityPickData {

    public static List<HotCity> cityList = new ArrayList<>();
}
