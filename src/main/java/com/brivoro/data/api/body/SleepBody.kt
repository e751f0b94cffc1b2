/*
 * Holds one set of sleep values in mutable nullable properties: start and end times, monitor date
 * and send status as strings, total, deep and shallow durations plus hAverage and step as Ints,
 * and twenty-four string lists named heart1 to heart24.
 */
package com.brivoro.data.api.body

/**
 * Every parameter has a default, so SleepBody() needs no arguments. The defaults are 0, empty
 * string or empty list, never null, though any property may later be set to null. As a plain class
 * it has no generated equals, hashCode, copy or toString.
 */
class SleepBody(
    var childrenId: Int? = 0,
    var endSleepTime: String? = "",
    var hAverage: Int? = 0,
    var heart1: List<String>? = listOf(),
    var heart2: List<String>? = listOf(),
    var heart3: List<String>? = listOf(),
    var heart4: List<String>? = listOf(),
    var heart5: List<String>? = listOf(),
    var heart6: List<String>? = listOf(),
    var heart7: List<String>? = listOf(),
    var heart8: List<String>? = listOf(),
    var heart9: List<String>? = listOf(),
    var heart10: List<String>? = listOf(),
    var heart11: List<String>? = listOf(),
    var heart12: List<String>? = listOf(),
    var heart13: List<String>? = listOf(),
    var heart14: List<String>? = listOf(),
    var heart15: List<String>? = listOf(),
    var heart16: List<String>? = listOf(),
    var heart17: List<String>? = listOf(),
    var heart18: List<String>? = listOf(),
    var heart19: List<String>? = listOf(),
    var heart20: List<String>? = listOf(),
    var heart21: List<String>? = listOf(),
    var heart22: List<String>? = listOf(),
    var heart23: List<String>? = listOf(),
    var heart24: List<String>? = listOf(),
    var monitorDate: String? = "",
    var sendStatus: String? = "",
    var sleepTimeAll: Int? = 0,
    var sleepTimeDepth: Int? = 0,
    var sleepTimeShallow: Int? = 0,
    var startSleepTime: String? = "",
    var step: Int? = 0
)
