package com.pribevel.enums;

import androidx.annotation.NonNull;

/**
 * Social apps the game opens or shares to, with their Android package names. Written in Java so
 * that Kotlin callers can use both {@code packageName} and {@code getPackageName()}.
 */
public enum ESocialNetwork {
    LINE("jp.naver.line.android"),
    WHATSAPP("com.whatsapp"),
    INSTAGRAM("com.instagram.android"),
    TIKTOK("com.zhiliaoapp.musically"),
    TIKTOK_LITE("com.zhiliaoapp.musically.go");

    private final String packageName;

    ESocialNetwork(String packageName) {
        this.packageName = packageName;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }
}
