// Stand-in for the Google sign-in service: the API that turns the sign-in screen's result Intent into a GoogleSignInResult.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Implemented by Auth.GoogleSignInApi. */
public interface GoogleSignInApi {

    /**
     * Signs in the account named by GoogleSignInClient.EXTRA_ACCOUNT_NAME in data. A null data, or
     * one without that extra, gives a failed result.
     */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
