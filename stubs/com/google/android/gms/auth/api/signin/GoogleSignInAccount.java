// Stand-in for the Google sign-in service: a signed-in account, with its name and the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Made only by GoogleSignIn when the sign-in screen returns an account name. */
public class GoogleSignInAccount {

    private final String email;

    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, Scope[] grantedScopes) {
        this.email = email;
        this.grantedScopes = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(grantedScopes)));
    }

    Set<Scope> grantedScopes() {
        return grantedScopes;
    }
}
