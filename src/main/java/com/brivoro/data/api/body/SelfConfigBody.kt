/*
 * Pairs a child id with a list of ComboItem entries, which is empty by default.
 */
package com.brivoro.data.api.body

import com.brivoro.data.data.ComboItem

class SelfConfigBody(
    var childrenId: Int? = 0,
    var list: List<ComboItem>? = emptyList()
)
