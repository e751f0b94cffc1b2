package com.brivoro.data.base.annations

/**
 * The options menu that BrivoroActivity inflates in onCreateOptionsMenu; optional.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class MenuResAnnation(val value: Int)
