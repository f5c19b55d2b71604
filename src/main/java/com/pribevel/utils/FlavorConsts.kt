/*
 * Fixes this build's edition category to LANGUAGE, which AppConstants reads.
 */
package com.pribevel.utils

import com.pribevel.enums.EDbTypeCategory

object FlavorConsts {
    val DB_TYPE_CATEGORY: EDbTypeCategory = EDbTypeCategory.LANGUAGE
}
