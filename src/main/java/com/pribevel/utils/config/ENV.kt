package com.pribevel.utils.config

object ENV {
    /**
     * True only on stage (test) builds; enables the stage-only shortcuts.
     */
    const val IS_STAGE = false
}
