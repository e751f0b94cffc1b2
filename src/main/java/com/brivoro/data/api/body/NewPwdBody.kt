/*
 * Holds old and new passwords with a patriarchId; unlike the other bodies, none of these fields is
 * nullable.
 */
package com.brivoro.data.api.body

class NewPwdBody(
    var newPassWord: String = "", //新密码
    var oldPassWord: String = "", //旧密码
    var patriarchId: Long=0L
)
