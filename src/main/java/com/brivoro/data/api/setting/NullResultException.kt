/*
 * Signals an empty result, and ResponseHandler answers it with noData whatever its code, which is
 * CODE_SUCCESS unless one is given.
 */
package com.brivoro.data.api.setting

class NullResultException : Exception {
    var code: Int = 0

    constructor(): super() {
        this.code = Code.CODE_SUCCESS
    }

    constructor(code: Int) : super() {
        this.code = code
    }
}
