/*
 * Holds one request body: a child identifier, a monitor date, and twenty-four numbered lists of
 * heart readings kept as strings.
 */
package com.brivoro.data.api.body

/**
 * Each property is a nullable var with a non-null default, so a no-argument call gives 0 and empty
 * lists. Properties run in text order (heart1, heart10…heart19, heart2), which positional
 * arguments and componentN calls follow.
 */
data class ChildrenWristbandHeartRequest(
    var childrenId: Int? = 0,
    var heart1: List<String>? = listOf(),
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
    var heart2: List<String>? = listOf(),
    var heart20: List<String>? = listOf(),
    var heart21: List<String>? = listOf(),
    var heart22: List<String>? = listOf(),
    var heart23: List<String>? = listOf(),
    var heart24: List<String>? = listOf(),
    var heart3: List<String>? = listOf(),
    var heart4: List<String>? = listOf(),
    var heart5: List<String>? = listOf(),
    var heart6: List<String>? = listOf(),
    var heart7: List<String>? = listOf(),
    var heart8: List<String>? = listOf(),
    var heart9: List<String>? = listOf(),
    var monitorDate: String? = ""
)
