package com.valvirex.realscapes;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.ads.UnityAds;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.util.Collection;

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
        clear(LevelManager.class, "instance");
    }

    /** Marks every level but the pending ones as passed, as LevelManager stores it. */
    static void onlyPending(Context context, Class<?>... pending) {
        SharedPreferences.Editor levels = context.getSharedPreferences("app_name.LEVELS", Context.MODE_PRIVATE).edit();
        for (int n = 1; n <= 26; n++) {
            levels.putBoolean("Level" + n + "Activity", true);
        }
        for (Class<?> level : pending) {
            levels.putBoolean(level.getSimpleName(), false);
        }
        levels.commit();
    }

    /** The encrypted file "animations" that every screen keeps the balances in. */
    static SharedPreferences balances(Context context) throws GeneralSecurityException, IOException {
        return EncryptedSharedPreferences.create("animations", MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    /** How many listeners the Unity Ads SDK holds. */
    static int unityListeners() throws ReflectiveOperationException {
        Field listeners = UnityAds.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((Collection<?>) listeners.get(null)).size();
    }

    private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
