package com.pribevel.enums

/**
 * Characters of an answer that are shown as they are instead of being guessed.
 */
enum class EKeyboardSpecialChar(val char: Char) {
    APOSTROPHE('\'');

    companion object {
        /**
         * True for the characters that split an answer into words: space and hyphen.
         */
        fun isCharWordsSeparator(c: Char): Boolean = c == ' ' || c == '-'
    }
}
