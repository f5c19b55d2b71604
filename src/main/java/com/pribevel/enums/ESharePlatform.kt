package com.pribevel.enums

/**
 * Where a question can be shared. eventParamValue is the value sent with the share analytics
 * event.
 */
enum class ESharePlatform(val eventParamValue: String, val socialNetwork: ESocialNetwork) {
    INSTAGRAM("instagram", ESocialNetwork.INSTAGRAM),
    WHATSAPP("whatsapp", ESocialNetwork.WHATSAPP),
    LINE("line", ESocialNetwork.LINE)
}
