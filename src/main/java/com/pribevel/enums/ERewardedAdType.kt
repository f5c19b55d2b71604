/*
 * Which reward a rewarded ad grants: a bonus or a hint.
 */
package com.pribevel.enums

enum class ERewardedAdType {
    BONUS,
    HINT
}
