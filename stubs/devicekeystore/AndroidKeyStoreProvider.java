// Stand-in for the device's Android keystore (absent on the Robolectric host): a JCA provider "AndroidKeyStore" keeping AES keys in memory for the process.
package devicekeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Offers what androidx.security-crypto's MasterKeys and Tink's AndroidKeystoreKmsClient /
 * AndroidKeystoreAesGcm use of the device keystore:
 * <ul>
 *   <li>KeyStore "AndroidKeyStore": load(null), containsAlias, getKey(alias, null), aliases, size,
 *       deleteEntry, setKeyEntry for secret keys. The alias-to-key map is
 *       static, so every KeyStore instance sees the same keys for the rest of the process (per class
 *       loader: each Robolectric sandbox has its own).</li>
 *   <li>KeyGenerator "AES": init with a KeyGenParameterSpec (its keystore alias and key size, 128 if
 *       unset), then generateKey makes a random AES key, a plain SecretKeySpec, and stores it under
 *       the alias, replacing any earlier key there.</li>
 * </ul>
 * No Cipher is offered: the returned keys are ordinary extractable AES keys, so Cipher
 * "AES/GCM/NoPadding" from the host's providers (Conscrypt or SunJCE) encrypts with them, choosing a
 * random IV when initialized without one. Only secret keys are kept; certificates are not supported.
 */
public final class AndroidKeyStoreProvider extends Provider {

    /** Name of the provider and of its KeyStore type. */
    public static final String NAME = "AndroidKeyStore";

    private static final long serialVersionUID = 1L;

    /** Alias to stored key, in insertion order; guarded by itself. */
    private static final Map<String, StoredKey> KEYS = new LinkedHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android keystore");
        putService(new SpiService(this, "KeyStore", NAME, KeyStoreImpl.class.getName()));
        putService(new SpiService(this, "KeyGenerator", "AES", AesKeyGenerator.class.getName()));
    }

    /**
     * Adds the provider to java.security.Security, once. A provider of this name left there by
     * another class loader (such as an earlier Robolectric sandbox) is replaced, since its classes do
     * not match this loader's KeyGenParameterSpec. Call before the first keystore use, e.g. in each
     * test's set-up.
     */
    public static synchronized void install() {
        Provider existing = Security.getProvider(NAME);
        if (existing instanceof AndroidKeyStoreProvider) {
            return;
        }
        if (existing != null) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static void store(String alias, SecretKey key) {
        synchronized (KEYS) {
            KEYS.put(alias, new StoredKey(key, new Date()));
        }
    }

    private static StoredKey lookup(String alias) {
        synchronized (KEYS) {
            return KEYS.get(alias);
        }
    }

    private static final class StoredKey {
        final SecretKey key;
        final Date created;

        StoredKey(SecretKey key, Date created) {
            this.key = key;
            this.created = created;
        }
    }

    /** Makes the SPIs directly, without reflection. */
    private static final class SpiService extends Provider.Service {
        SpiService(Provider provider, String type, String algorithm, String className) {
            super(provider, type, algorithm, className, null, null);
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            return "KeyStore".equals(getType()) ? new KeyStoreImpl() : new AesKeyGenerator();
        }
    }

    /** KeyStore over the static alias-to-key map. Passwords are ignored. */
    public static final class KeyStoreImpl extends KeyStoreSpi {

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("InputStream not supported");
            }
        }

        @Override
        public void engineLoad(KeyStore.LoadStoreParameter param) {
            if (param != null) {
                throw new IllegalArgumentException("LoadStoreParameter not supported");
            }
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android keystore cannot be stored");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            StoredKey stored = lookup(alias);
            return stored == null ? null : stored.key;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("Only secret keys are supported");
            }
            store(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificates are not supported");
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            StoredKey stored = lookup(alias);
            return stored == null ? null : new Date(stored.created.getTime());
        }

        /** Removes the alias; an unknown alias is ignored. */
        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (KEYS) {
                KEYS.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (KEYS) {
                return Collections.enumeration(new ArrayList<>(KEYS.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return lookup(alias) != null;
        }

        @Override
        public int engineSize() {
            synchronized (KEYS) {
                return KEYS.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }
    }

    /** KeyGenerator "AES": needs a KeyGenParameterSpec; stores each generated key under its alias. */
    public static final class AesKeyGenerator extends KeyGeneratorSpi {

        private String alias;

        private int keySizeBits;

        private SecureRandom random;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException(
                    "Cannot initialize without a " + KeyGenParameterSpec.class.getName() + " parameter");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException(
                    "Cannot initialize without a " + KeyGenParameterSpec.class.getName() + " parameter");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException(
                        "Unsupported params: expected " + KeyGenParameterSpec.class.getName() + ", got " + params);
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            this.alias = spec.getKeystoreAlias();
            this.keySizeBits = spec.getKeySize() == -1 ? 128 : spec.getKeySize();
            this.random = random;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            byte[] bytes = new byte[keySizeBits / 8];
            (random != null ? random : new SecureRandom()).nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            store(alias, key);
            return key;
        }
    }
}
