/*
 * Pairs a child id and an optional plan id with paging inherited from BasePageBody.
 */
package com.brivoro.data.api.body

class ExerciseHisBody(var childrenId: Long, var planId: Long? = null) : BasePageBody() {

    constructor(childrenId: Long, planId: Long?, pageIndex: Int) : this(childrenId, planId) {
        pageNumber = pageIndex
    }

    /**
     * Leaves planId null and sets the inherited pageNumber to the given index.
     */
    constructor(childrenId: Long, pageIndex: Int) : this(childrenId, null) {
        pageNumber = pageIndex
    }
}
