// Stand-in for the Google sign-in service: the Auth entry point, whose GoogleSignInApi reads the sign-in screen's result.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Holds {@link #GoogleSignInApi}. Its getSignInResultFromIntent signs in the account named in the
 * result Intent (see GoogleSignInClient.EXTRA_ACCOUNT_NAME) and reports success, or reports a
 * failure when there is no account name (a null Intent means the user backed out).
 */
public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                return new GoogleSignInResult(task.getResult(), Status.RESULT_SUCCESS);
            }
            Status status = ((ApiException) task.getException()).getStatus();
            return new GoogleSignInResult(null, status);
        }
    };

    private Auth() {
    }
}
