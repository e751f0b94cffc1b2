package com.brivoro.data.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/*
   描述： 体测结果bean
*/
@JsonIgnoreProperties(ignoreUnknown = true)
data class ExerciseResultInfoV2(
    /**
     * 子节点id
     */
    var childrenId: Long? = 0L
) {
    /**
     * 本次体测数量
     */
    var exerciseCount: Int? = null

    /**
     * 一线 / A线 (比如小学指不及格的人，高中指体测体有效分小于兵团人数倒数的5%)
     */
    var firstLine: Int? = null

    /**
     * 二线 / B线 (能进行灰度排名的人数)
     */
    var secondLine: Int? = null

    /**
     * 三线 / C线 (特殊情况不参与排名的人，比如初中毕业生，高中留级生。)
     */
    var thirdLine: Int? = null

    /**
     * 本次体测计划id
     */
    var planId: Long? = null

    /**
     * 本次体测计划海报
     */
    var planPhoto: String? = null

    /**
     * 战胜比例
     */
    var defeatProportion: Int? = null

    /**
     * 父节点id
     */
    var patriarchId: Long? = null

    /**
     * 子节点名称
     */
    var childrenName: String? = null

    /**
     * 子节点人数数量
     */
    var peopleNumList: List<Int> = mutableListOf()

    /**
     * 子节点数量
     */
    var countList: List<Int> = mutableListOf()

    /**
     * 具体体测记录
     */
    var resultValue: String? = null

    /**
     * 体测结果的id
     */
    var exerciseResultId: Int? = null
}
