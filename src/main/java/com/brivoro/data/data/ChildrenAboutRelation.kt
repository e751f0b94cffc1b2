package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A guardian of a child: relationCode "1" self, "2" mother, else father.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ChildrenAboutRelation(
    var relationCode: String = "",
    var relationName: String? = null,
    var phoneNo: String? = null,
    var patriarchId: Long? = null
)
