/*
 * Server failure with a code of 40000 or more, raised by ResponseTransformer with the server's
 * message.
 */
package com.brivoro.data.api.setting

class NoResultException : Exception {
    var resultCode: Int

    constructor(resultCode: Int, message: String?) : super(message) {
        this.resultCode = resultCode
    }
}
