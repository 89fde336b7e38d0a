// Stand-in for the Google sign-in service: the device's account store (process-wide, in memory) and the sign-in entry points.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * No one is signed in at first. The account named by a successful sign-in screen result becomes
 * the last signed-in account, holding the games scopes, for the rest of the process. There is no
 * sign-out.
 */
public final class GoogleSignIn {

    /** Status code of a sign-in the user backed out of (as GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    private static final int SIGN_IN_CANCELLED = 12501;

    /** Status code of a sign-in that failed otherwise (as GoogleSignInStatusCodes.SIGN_IN_FAILED). */
    private static final int SIGN_IN_FAILED = 12500;

    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    /** The last signed-in account, or null when no one has signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount();
    }

    /** True when account is non-null and holds every one of scopes. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.grantedScopes().contains(scope)) {
                return false;
            }
        }
        return true;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Reads the sign-in screen's result. With an account name under
     * GoogleSignInClient.EXTRA_ACCOUNT_NAME, that account is signed in with the games scopes and the
     * task succeeds with it. Otherwise the task fails with an ApiException whose status message is
     * null.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        String name = data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED)));
        }
        GoogleSignInAccount account =
                new GoogleSignInAccount(name, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray());
        synchronized (GoogleSignIn.class) {
            lastSignedInAccount = account;
        }
        return Tasks.forResult(account);
    }

    static synchronized GoogleSignInAccount lastSignedInAccount() {
        return lastSignedInAccount;
    }
}
