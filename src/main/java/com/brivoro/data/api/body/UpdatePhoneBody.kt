/*
 * Holds phone-change fields; defaults are empty strings and 0L, yet each property accepts null.
 */
package com.brivoro.data.api.body

class UpdatePhoneBody (
    var code: String? = "",
    var passWord: String? = "",
    var patriarchId: Long? = 0L,
    var phoneNum: String? = ""

)
