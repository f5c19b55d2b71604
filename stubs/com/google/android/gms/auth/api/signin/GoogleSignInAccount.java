/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth),
 * which is not served here. Nobody signs in, so no instance is ever made; the type is only passed
 * around by the callers.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }
}
