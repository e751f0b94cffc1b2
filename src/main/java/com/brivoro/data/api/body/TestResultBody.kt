/*
 * Groups TestList entries with child, parent and test ids, every field defaulting to null.
 */
package com.brivoro.data.api.body

class TestResultBody(
    var childId: Int? = null,
    var list: List<TestList>?= null,
    var parentId: Int? = null,
    var testId: Int? = null
)
