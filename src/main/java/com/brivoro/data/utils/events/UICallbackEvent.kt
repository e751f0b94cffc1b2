/*
 * Pairs an integer id with an untyped payload, so one event class can carry many different UI
 * callbacks. The id defaults to -1, which lies outside the 1 to 39 range the companion defines.
 * Each receiver must know what payload type goes with each id.
 */
package com.brivoro.data.utils.events

/**
 * UI事件回调通知
 */

class UICallbackEvent(
        var id: Int = -1,
        var msg: Any?
){
    /**
     * The ids run consecutively from 1 with no duplicates. Receivers tell callbacks apart only by
     * this number, so a new id must take an unused value such as 40.
     */
    companion object {
        const val ID_GO_PLAN = 1
        const val ID_LOGIN_PHONE_CHANGED = 2
        const val ID_CHILDREN_CHANGED = 3
        const val ID_PLAN_ADDED = 4
        const val ID_RETURN_HOME = 5
        const val ID_FINISH_EXERCISE = 6
        const val ID_TEST_WRONG = 7
        const val ID_TEST_RIGHT = 8
        const val ID_TEST_SUBMIT = 9
        const val ID_ADD_OTHER_CHILDREN = 10
        const val ID_CHILDREN_DATA_GOT = 11
        const val ID_SCROLLTO_TOP = 12
        const val ID_SHARE = 13
        const val ID_CHOOSEED_CHILD_PLAN = 14
        const val ID_CHOOSEED_CHILD_HOME = 15
        const val ID_DOWN_PROGRESS = 16
        const val ID_DOWN_START_TASK = 17
        const val ID_SHOW_DOWN = 18
        const val ID_DOWN_FINISH = 19
        const val ID_DOWN_PREPARE = 20
        const val ID_DOWN_FAIL = 21
        const val ID_BIND_CHILD = 22
        const val ID_SCROLLTO_MIDDLE = 23
        const val ID_SCROLLTO_BOTTOM = 24
        const val ID_GUIDE_TOP = 25
        const val ID_GUIDE_HOME = 26
        const val ID_GUIDE_ADD_CHILD = 27
        const val ID_GUIDE_MINE = 28
        const val ID_RECORD_VIDEO = 29
        const val ID_COMPLETION = 30
        const val ID_HOME_CHOOSE = 31
        const val ID_RECORD_MANUAL = 32
        const val ID_RECORD_SELF = 33
        const val ID_BLE_SLEEPMODEL = 34
        const val ID_CHILDRENWRISTBANDSLEEPREQUESTBODY = 35
        const val ID_SLEEPBODY = 36
        const val ID_STEPS = 37
        const val ID_HEARTBEATS = 38
        const val ID_BLUETOOTH = 39
    }
}
