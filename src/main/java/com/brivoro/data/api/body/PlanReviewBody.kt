package com.brivoro.data.api.body

/**
 * pagerNumber is passed on as BasePageBody's pageNumber, while planId becomes a mutable property.
 */
class PlanReviewBody(planId: Long? = 0L, pagerNumber: Int) : BasePageBody(pageNumber = pagerNumber) {
    var planId = planId
}
