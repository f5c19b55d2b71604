/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth),
 * which is not served here. Only the games sign-in preset the project uses.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
