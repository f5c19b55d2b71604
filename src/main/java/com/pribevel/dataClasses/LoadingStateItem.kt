package com.pribevel.dataClasses

/**
 * State of a list's loading row.
 */
data class LoadingStateItem(
    val isLoading: Boolean = true,
    val isRetry: Boolean = false
)
