package com.valvirex.realscapes;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.lang.reflect.Field;

import devicekeystore.AndroidKeyStoreProvider;

/**
 * What a fresh device has before the first screen: its keystore, no one signed in and the shared
 * statics unset. Robolectric keeps static fields from one test to the next, so each test starts here.
 */
final class TestSetup {

    private TestSetup() {
    }

    static void freshDevice() throws ReflectiveOperationException {
        AndroidKeyStoreProvider.install();
        variables.coin = 0;
        variables.life = 0;
        variables.levelnumber = 0;
        variables.levelstatus = 0;
        clear(GoogleSignIn.class, "lastSignedInAccount");
    }

    private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
