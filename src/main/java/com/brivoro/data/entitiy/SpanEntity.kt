/*
 * Pairs a span object with its range and flag, defaulting to exclusive-inclusive.
 */
package com.brivoro.data.entitiy

import android.text.Spannable

class SpanEntity(var what: Any,var start:Int,var end:Int){
    var flag:Int = Spannable.SPAN_EXCLUSIVE_INCLUSIVE

    constructor(what: Any,start:Int,end:Int,flag:Int):this(what,start,end){
        this.flag = flag
    }
}
