/*
 * Carries a location together with province and city lists as one event; each part may be null.
 */
package com.brivoro.data.utils.events

import com.brivoro.data.context.Location
import com.brivoro.data.data.City
import com.brivoro.data.data.Province

class LocationDataEvent(
        var location: Location?,
        var provinceList: List<Province>?,
        var cityList: List<City>?
)
