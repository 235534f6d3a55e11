/*
 * Registers a JCA provider named AndroidKeyStore so the app's keystore calls work under
 * Robolectric. Its KeyStore and AES KeyGenerator classes share one static map from alias to key. A
 * KeyGenerator initialised with a KeyGenParameterSpec reads the alias and the size from the spec
 * by reflection. Each key it generates is stored under that alias, where KeyStore.getKey later
 * finds it. BackendTestRunner calls install inside its once-per-JVM setup, so the keys live for
 * the whole JVM, across tests.
 */
package com.example.taxipro;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's key store, which Robolectric lacks: a JCA provider named "AndroidKeyStore" with a KeyStore
 * and an AES KeyGenerator. Keys are made for the alias of the KeyGenParameterSpec and kept in this JVM's
 * memory (a device keeps them in its secure hardware); the app's ciphers use them as plain AES keys.
 */
public final class DeviceKeyStore extends Provider {
  /**
   * Shared by Store and Generator and never cleared here, so a key generated in one test is still
   * found in later tests of the same JVM; the concurrent map tolerates access from several
   * threads.
   */
  static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

  /**
   * The put entries map JCA service types to class names, and the JCA creates those classes by
   * reflection, which is why Store and Generator are public static classes with no-argument
   * constructors.
   */
  DeviceKeyStore() {
    super("AndroidKeyStore", "1.0", "Stand-in for the device's AndroidKeyStore");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", Generator.class.getName());
  }

  /** Installs the provider once per JVM. */
  static void install() {
    // The name check makes repeated calls harmless. Security.addProvider appends the provider
    // after the JDK's own, so an AES KeyGenerator comes from here only when it is asked for by the
    // provider name AndroidKeyStore.
    if (Security.getProvider("AndroidKeyStore") == null) {
      Security.addProvider(new DeviceKeyStore());
    }
  }

  /**
   * A KeyStore view of KEYS without certificates: load and store do nothing, so
   * KeyStore.load(null) succeeds and nothing outlives the map.
   */
  public static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public Date engineGetCreationDate(String alias) { return null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
    /**
     * Setting encoded key bytes or a certificate throws UnsupportedOperationException, so only Key
     * objects enter the map.
     */
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public int engineSize() { return KEYS.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(OutputStream stream, char[] password) { }
    @Override public void engineLoad(InputStream stream, char[] password) { }
  }

  /**
   * Starts at 256 bits with no alias, so a key made without a spec is returned but not stored.
   */
  public static final class Generator extends KeyGeneratorSpi {
    private String alias;
    private int bits = 256;

    @Override protected void engineInit(SecureRandom random) { }

    @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      try {
        // android.security.keystore.KeyGenParameterSpec: its alias and key size.
        alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
        int size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
        // A non-positive size falls back to 256 bits; a size of 128 gives a 16-byte key.
        bits = size > 0 ? size : 256;
      } catch (ReflectiveOperationException e) {
        // A params object without these two methods is rejected as an IllegalArgumentException.
        throw new IllegalArgumentException(e);
      }
    }

    @Override protected void engineInit(int keysize, SecureRandom random) { bits = keysize; }

    @Override protected SecretKey engineGenerateKey() {
      // The key is bits / 8 random bytes: 256 bits give 32 bytes. The alias stays set, so each
      // further generateKey on this instance replaces the stored key.
      byte[] key = new byte[bits / 8];
      new SecureRandom().nextBytes(key);
      SecretKey secret = new SecretKeySpec(key, "AES");
      if (alias != null) {
        KEYS.put(alias, secret);
      }
      return secret;
    }
  }
}
