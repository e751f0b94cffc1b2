package com.brivoro.data.data

import org.greenrobot.greendao.annotation.Entity
import org.greenrobot.greendao.annotation.Id
import org.greenrobot.greendao.annotation.Transient

/**
 * A place from the location search; saved rows are the search history of a city.
 * viewType (0 search tip, 1 history) is not stored.
 */
@Entity
data class LocModel(
    @Id(autoincrement = true)
    var id: Long? = null,
    var title: String? = null,
    var content: String? = null,
    var city: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    @Transient
    var viewType: Int = 0
)
