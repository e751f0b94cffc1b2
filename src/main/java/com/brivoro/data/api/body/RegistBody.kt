/*
 * Request body for registration. It holds the code, nickname, password, its repeat and phone
 * number, which can be set through the full constructor or one by one.
 */
package com.brivoro.data.api.body

class RegistBody {
    var code: String? = ""
    var nickName: String? = ""
    var password: String? = ""
    var passwordRes: String? = ""
    var phoneNum: String? = ""

    constructor()


    /**
     * Unlike the other parameters, nickName is non-null here, though the property itself still
     * accepts null.
     */
    constructor(
        code: String?,
        nickName: String,
        password: String?,
        passwordRes: String?,
        phoneNum: String?
    ) : this() {
        this.code=code
        this.nickName=nickName
        this.password=password
        this.passwordRes=passwordRes
        this.phoneNum=phoneNum
    }

}
