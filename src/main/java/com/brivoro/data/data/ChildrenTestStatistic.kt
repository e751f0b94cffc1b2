/*
 * Holds a child's test statistics as Jackson reads them from JSON, skipping unknown keys and
 * binding the JSON keys "list" and "percent" to scoreOfNumber and winPercent. Only bmi sits in the
 * primary constructor. The generated equals, hashCode, toString and copy therefore consider bmi
 * alone, while every other value is a mutable body property with its own default.
 */
package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ChildrenTestStatistic(
	/**bmi*/
	var bmi: Int = 0
) {

	/**5分统计*/
	@JsonProperty("list")
	var scoreOfNumber: MutableList<Int>? = null
	var peopleNumList: MutableList<Int>? = null

	var remainNum: Int = 0
	var maxCount: Int = 0

	/**战胜学校*/
	@JsonProperty("percent")
	var winPercent: Int? = null
	/**当前状态*/
	var studentStatus: String? = null
	/**分数*/
	var score: Int = 0

	var yearSemester: String? = null

	/****************************************五分图*************************************************************/
	/**速度*/
	var speedValue: Int = 0
	/**耐力*/
	var enduranceValue: Int = 0
	/**力量*/
	var strengthValue: Int = 0
	/**敏感*/
	var sensitiveValue: Int = 0
	/**柔韧*/
	var pliableValue: Int = 0

	var diagnosis: String? = null

	var bmiValue: Int =	0
	/**心肺*/
	var cardiopulmonaryFunction: Int = 0
	var cardiopulmonaryFunctionValue: Int = 0
	var harmonizeValue: Int = 0
	var level: Int = 0
	var firstLine: Int = 0
	var secondLine: Int = 0
	var thirdLine: Int = 0
	/**包含的身体素质和是否达标*/
	var keyList: MutableList<FivePointVO>? = null

}
