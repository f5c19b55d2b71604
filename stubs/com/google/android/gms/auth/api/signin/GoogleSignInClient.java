/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth),
 * which is not served here. It builds the intent for Google Play services' sign-in screen; the
 * caller hands it to the activity.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(PLAY_SERVICES_PACKAGE);
    }
}
