// Stand-in for the Google sign-in service: the client giving the sign-in screen's Intent and silent sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Made by GoogleSignIn.getClient. The sign-in screen is whoever answers {@link #getSignInIntent()}:
 * its result Intent names the chosen account under {@link #EXTRA_ACCOUNT_NAME}, and
 * Auth.GoogleSignInApi.getSignInResultFromIntent then signs that account in. A result Intent that
 * has no account name fails.
 */
public class GoogleSignInClient {

    /** Action of the Intent that opens the sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** String extra of the sign-in screen's result Intent: the account name to sign in. */
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.EXTRA_ACCOUNT_NAME";

    GoogleSignInClient() {
    }

    /** The Intent that opens the sign-in screen, for startActivityForResult. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Completes at once with the last signed-in account, or fails with an ApiException whose status
     * code is SIGN_IN_REQUIRED when no one is signed in.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastSignedInAccount();
        if (account != null) {
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
