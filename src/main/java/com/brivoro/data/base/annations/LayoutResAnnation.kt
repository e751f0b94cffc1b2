package com.brivoro.data.base.annations

/**
 * The layout of a BrivoroActivity or BaseFragment; both read it by reflection when they create
 * their view, so it is kept at run time.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class LayoutResAnnation(val value: Int)
