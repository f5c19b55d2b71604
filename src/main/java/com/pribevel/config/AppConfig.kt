package com.pribevel.config

object AppConfig {
    /**
     * Minutes a multiple-choice level must wait before it can be played again.
     */
    fun getRetryWaitTime(): Int = 30
}
