/*
 * Holds version fields; clientType and productType default to "1", and none accepts null.
 */
package com.brivoro.data.api.body

class UpdateApkBody(

    var clientType: String = "1",
    var productType: String = "1",
    var version: String = ""

)
