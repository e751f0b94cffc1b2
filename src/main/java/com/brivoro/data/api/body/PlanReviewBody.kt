package com.brivoro.data.api.body

/**
 * pagerNumber is passed on as BasePageBody's pager, while planId becomes a mutable property.
 */
class PlanReviewBody(planId: Long? = 0L, pagerNumber: Int) : BasePageBody(pager = pagerNumber) {
    var planId = planId
}
