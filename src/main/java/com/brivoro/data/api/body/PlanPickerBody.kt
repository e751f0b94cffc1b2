/*
 * Adds a child id and three item filter codes to the paging fields inherited from BasePageBody.
 */
package com.brivoro.data.api.body

class PlanPickerBody : BasePageBody() {
    var childrenId: Long? = 0L
    var itemLevelCode: String? = ""
    var itemOrientationCode: String? = ""
    var itemToolCode: String? = ""//适用工具(1:地板;2:肋木)
}
