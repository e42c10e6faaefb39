/*
 * Encrypts and decrypts strings with an AES-GCM key kept in the Android Keystore under
 * masterKeyAlias, and marks each result with prefix. encrypt and decrypt both get the key through
 * loadOrCreateKey, which creates it on first use. The caller's storage key is bound as associated
 * data, so a value decrypts only when it is passed back with the storage key it was written under.
 */
package app.widget

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

open class KeystoreCipher(val masterKeyAlias: String, val prefix: String) {
    /**
     * The check is case-sensitive, and decrypt refuses any value that fails it.
     */
    fun isEncrypted(value: String): Boolean = value.startsWith(prefix, false)

    // Produces prefix + Base64(IV) + ":" + Base64(ciphertext); the storage key is bound as AAD.
    fun encrypt(storageKey: String, plaintext: String): String {
        require(storageKey.isNotBlank())
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed in, so the provider generates a random one, which is read back from
        // cipher.iv below.
        cipher.init(Cipher.ENCRYPT_MODE, loadOrCreateKey())
        cipher.updateAAD(storageKey.toByteArray(Charsets.UTF_8))
        val ciphertext = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        val iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
        val body = Base64.encodeToString(ciphertext, Base64.NO_WRAP)
        return prefix + iv + ":" + body
    }

    fun decrypt(storageKey: String, encryptedValue: String): String {
        require(storageKey.isNotBlank())
        require(isEncrypted(encryptedValue))
        val payload = encryptedValue.removePrefix(prefix)
        val separator = payload.indexOf(':')
        // Base64 never contains ':', so the first colon splits the IV from the ciphertext, and
        // both sides must be non-empty; for example, "AAAA:BBBB" gives separator 4.
        require(separator > 0 && separator < payload.lastIndex)
        val iv = Base64.decode(payload.substring(0, separator), Base64.NO_WRAP)
        val ciphertext = Base64.decode(payload.substring(separator + 1), Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // A wrong storage key, a different master key or altered data makes doFinal fail its tag
        // check and throw.
        cipher.init(Cipher.DECRYPT_MODE, loadOrCreateKey(), GCMParameterSpec(128, iv))
        cipher.updateAAD(storageKey.toByteArray(Charsets.UTF_8))
        return String(cipher.doFinal(ciphertext), Charsets.UTF_8)
    }

    fun loadOrCreateKey(): SecretKey {
        val keystore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (keystore.containsAlias(masterKeyAlias)) return keystore.getKey(masterKeyAlias, null) as SecretKey
        // The check runs again under the lock after a reload, so a key that another thread has
        // just created is reused instead of generated again.
        synchronized(lock) {
            keystore.load(null)
            return if (keystore.containsAlias(masterKeyAlias)) keystore.getKey(masterKeyAlias, null) as SecretKey
            else createKey()
        }
    }

    fun createKey(): SecretKey {
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // Randomized encryption is required, so callers can never supply their own IV on encrypt,
        // and no user authentication is needed to use the key.
        generator.init(KeyGenParameterSpec.Builder(masterKeyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(true).setUserAuthenticationRequired(false).build(),
        )
        return generator.generateKey()
    }

    private companion object {
        // One lock for every alias and instance, so two threads never both create a master key.
        val lock = Any()
    }
}
