/*
 * Holds one test value with its tab id and order index, all defaulting to null.
 */
package com.brivoro.data.api.body

class TestList(
    var orderIndex: Int? = null,
    var testTabId: Int? = null,
    var testValue: String? = null
)
