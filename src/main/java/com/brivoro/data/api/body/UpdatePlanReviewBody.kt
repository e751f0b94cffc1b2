/*
 * Holds a plan comment and three Long ids; there are no constructor parameters, so set each
 * property after creation.
 */
package com.brivoro.data.api.body

class UpdatePlanReviewBody {

    var childrenId:Long = 0
    var commentDetail: String=""
    var planId:Long = 0
    var userId:Long = 0

}
