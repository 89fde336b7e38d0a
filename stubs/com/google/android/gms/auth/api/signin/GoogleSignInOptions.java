// Stand-in for the Google sign-in service: sign-in options, of which only DEFAULT_GAMES_SIGN_IN (the games scope) exists.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {

    /** The Play Games sign-in: asks for the games_lite scope. */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(new Scope("https://www.googleapis.com/auth/games_lite"));

    private final Scope[] scopes;

    private GoogleSignInOptions(Scope... scopes) {
        this.scopes = scopes;
    }

    /** The scopes these options ask for (a copy). */
    public Scope[] getScopeArray() {
        return scopes.clone();
    }
}
