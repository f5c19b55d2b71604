package com.pribevel.enums

/**
 * Kind of a topic: word questions, multiple choice or find-the-difference.
 */
enum class ETopicType {
    TYPE_NORMAL,
    TYPE_MC,
    TYPE_FTD
}
