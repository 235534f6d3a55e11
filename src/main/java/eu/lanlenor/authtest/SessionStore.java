/*
 * Keeps a single phone-and-token credential as an AES-GCM encrypted file in the app's no-backup
 * directory, using a 256-bit key held in the Android Keystore under a fixed alias. Every read,
 * write and conditional update synchronizes on one static lock, so the compare-then-write steps in
 * updateIfToken and clearIfToken cannot interleave with other instances in the same process. Reads
 * return a TaskHolder that wraps the credential or null. A missing file is reported as plain
 * absence, while a file that is oversized, malformed, under the wrong key or otherwise invalid is
 * deleted and reported with the holder's boolean set. checkCredential validates credentials both
 * before encryption and after decryption.
 */
package eu.lanlenor.authtest;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

import app.loader.TaskHolder;

public final class SessionStore {
    /**
     * The lock is static, so separate instances over the same file share one monitor. Java
     * monitors are reentrant, which lets the conditional methods call readSession and writeSession
     * while they already hold it.
     */
    public static final Object lock = new Object();
    /**
     * These bytes are authenticated as GCM associated data on both encrypt and decrypt, so a file
     * written with different associated data fails the tag check and is discarded.
     */
    public static final byte[] associatedData =
            "DABG/session/v1/eu.lanlenor.authtest".getBytes(StandardCharsets.UTF_8);

    // File layout: 4-byte magic ("DAB1"), 12-byte GCM IV, ciphertext with tag.
    private static final int maxSessionSize = 2048, magic = 0x44414231, ivSize = 12;

    /**
     * AtomicFile keeps the previous contents recoverable until finishWrite succeeds, and failWrite
     * rolls a partial write back.
     */
    public final AtomicFile file;

    public SessionStore(Context context) {
        file = new AtomicFile(new File(
                context.getNoBackupFilesDir(), "dabg-session.enc"));
    }

    /**
     * Reads the whole file under the lock and runs it through the size, magic, key, tag, version
     * and credential checks in that order; any failure after the file opens ends in the deletion
     * below.
     */
    public final TaskHolder readSession() {
        synchronized (lock) {
            try (InputStream input = file.openRead();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] chunk = new byte[512];

                while (true) {
                    int count = input.read(chunk);
                    if (count == -1) {
                        break;
                    }
                    // The 2048-byte cap is enforced while reading, so an oversized file is
                    // rejected without being buffered whole; for example, if reads return full
                    // 512-byte chunks, a 2049-byte file fails on the fifth read, when 2048 + 1
                    // exceeds the cap.
                    if (output.size() + count > maxSessionSize) {
                        throw new GeneralSecurityException();
                    }
                    output.write(chunk, 0, count);
                }

                byte[] data = output.toByteArray();
                // 32 bytes is the smallest possible valid file: 4 bytes of magic, 12 bytes of IV
                // and a 16-byte GCM tag over an empty ciphertext.
                if (data.length < 32) {
                    throw new GeneralSecurityException();
                }

                ByteBuffer buffer = ByteBuffer.wrap(data);
                if (buffer.getInt() != magic) {
                    throw new GeneralSecurityException();
                }

                byte[] nonce = new byte[ivSize];
                buffer.get(nonce);
                byte[] encrypted = new byte[buffer.remaining()];
                buffer.get(encrypted);

                // Passing false means a read never creates a key; if the alias is gone, the file
                // cannot be decrypted and is discarded.
                SecretKey key = loadKey(false);
                if (key == null) {
                    throw new GeneralSecurityException();
                }

                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key,
                        new GCMParameterSpec(128, nonce));
                // The associated data must be supplied before doFinal and must match the write
                // side; otherwise doFinal throws a bad-tag exception and the file is discarded.
                cipher.updateAAD(associatedData);

                JSONObject json = new JSONObject(new String(
                        cipher.doFinal(encrypted), StandardCharsets.UTF_8));
                // Only version 1 payloads are accepted; any other value, or a missing field,
                // counts as corrupt.
                if (json.getInt("v") != 1) {
                    throw new GeneralSecurityException();
                }

                StoredSession credential = new StoredSession(json.getString("phone"),
                        json.getString("token"));
                // Validating again after decryption means a credential that decrypts but is
                // malformed is still discarded.
                checkCredential(credential);
                return new TaskHolder(credential, false, 6);
            } catch (FileNotFoundException first) {
                // No file yet is a normal empty state: nothing is deleted and the holder's boolean
                // stays false.
                return new TaskHolder(null, false, 6);
            } catch (Exception first) {
                // Unreadable or tampered session: discard it below.
            }

            // Only the generic catch reaches this point, so read errors, key errors, tag errors
            // and JSON errors all delete the file and return no credential with the boolean set to
            // true.
            file.delete();
            return new TaskHolder(null, true, 6);
        }
    }

    /**
     * The credential is validated first, so an invalid one throws before a key is created or the
     * file is touched.
     */
    public final void writeSession(StoredSession credential) throws IOException,
            GeneralSecurityException, JSONException {
        synchronized (lock) {
            checkCredential(credential);
            byte[] plain = new JSONObject()
                    .put("v", 1)
                    .put("phone", credential.phone)
                    .put("token", credential.token)
                    .toString().getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Passing true creates the key on the first write; no IV is supplied, so the keystore
            // cipher generates one, which getIV reads back after encryption.
            cipher.init(Cipher.ENCRYPT_MODE, loadKey(true));
            cipher.updateAAD(associatedData);
            byte[] encrypted = cipher.doFinal(plain);
            byte[] nonce = cipher.getIV();
            // The read side expects exactly 12 IV bytes after the magic, so an IV of any other
            // length is refused and nothing is written.
            if (nonce.length != ivSize) {
                throw new GeneralSecurityException();
            }
            // For example, a 100-byte plaintext encrypts to 116 bytes (the data plus a 16-byte
            // tag), giving a file of 4 + 12 + 116 = 132 bytes.
            byte[] output = ByteBuffer.allocate(Integer.BYTES + nonce.length
                            + encrypted.length)
                    .putInt(magic).put(nonce).put(encrypted).array();
            FileOutputStream stream = null;
            try {
                stream = file.startWrite();
                stream.write(output);
                file.finishWrite(stream);
            } catch (Exception ex) {
                if (stream != null) {
                    // The partial write is rolled back and the original exception is rethrown; if
                    // startWrite itself failed, stream is still null and there is nothing to roll
                    // back.
                    file.failWrite(stream);
                }
                throw ex;
            }
        }
    }

    /**
     * Compare-and-set on the stored token: it writes only when the current token equals expected.
     * Because readSession first deletes an unreadable file, a null expected matches both an absent
     * file and a file that was just discarded.
     */
    public final boolean updateIfToken(String expected, StoredSession credential) throws IOException,
            GeneralSecurityException, JSONException {
        synchronized (lock) {
            StoredSession current = (StoredSession) readSession().target;
            if (!Objects.equals(expected,
                    current == null ? null : current.token)) {
                return false;
            }
            writeSession(credential);
            return true;
        }
    }

    /**
     * Returns true when nothing is stored, which includes a file that readSession just discarded.
     * Returns false when expected is null or differs from the stored token, and deletes the file
     * only when the tokens match exactly.
     */
    public final boolean clearIfToken(String expected) {
        synchronized (lock) {
            StoredSession current = (StoredSession) readSession().target;
            if (current == null) {
                return true;
            }
            if (expected == null || !expected.equals(current.token)) {
                return false;
            }
            file.delete();
            return true;
        }
    }

    /**
     * Returns the key stored under the fixed alias. If the alias is absent, it returns null when
     * create is false; otherwise it generates an AES-256 key limited to GCM with no padding, for
     * encryption and decryption only.
     */
    public static SecretKey loadKey(boolean create)
            throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore provider takes no stream or password, so load(null) is its required
        // initialisation.
        keyStore.load(null);
        if (keyStore.containsAlias("eu.lanlenor.authtest.session.v1")) {
            return (SecretKey) keyStore.getKey("eu.lanlenor.authtest.session.v1",
                    null);
        }
        if (!create) {
            return null;
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES",
                "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(
                "eu.lanlenor.authtest.session.v1",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256).build());
        return generator.generateKey();
    }

    /**
     * Rejects null fields, tokens that are not tp1_ followed by exactly 64 lowercase hex digits
     * (an uppercase digit fails), and phones that differ from what
     * AuthStrings.normalizePhoneOrDefault returns for them. Every failure, including an
     * IllegalArgumentException from normalization, is thrown as GeneralSecurityException.
     */
    public static void checkCredential(StoredSession credential)
            throws GeneralSecurityException {
        if (credential == null || credential.phone == null
                || credential.token == null
                || !credential.token.matches("tp1_[a-f0-9]{64}")) {
            throw new GeneralSecurityException();
        }
        try {
            if (!credential.phone.equals(AuthStrings
                    .normalizePhoneOrDefault(credential.phone))) {
                throw new GeneralSecurityException();
            }
        } catch (IllegalArgumentException ex) {
            throw new GeneralSecurityException();
        }
    }
}
