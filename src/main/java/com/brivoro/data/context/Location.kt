package com.brivoro.data.context

import com.brivoro.data.data.City
import com.brivoro.data.data.Province

/**
 * The chosen province and city; either may be null until it is known.
 */
class Location(var province: Province? = null, var city: City? = null)
