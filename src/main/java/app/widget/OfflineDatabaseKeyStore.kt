/*
 * Keeps a random database passphrase in SharedPreferences only as AES-GCM ciphertext plus IV,
 * wrapped with the Keystore key from getOrCreateMasterKey. loadDatabasePassphrase unwraps the
 * stored pair when both entries exist. Otherwise it generates a fresh passphrase, wraps it and
 * commits the pair before returning it, so a caller never receives a passphrase that was not
 * saved. clearStoredKey removes the pair first and then the Keystore key, so the next load starts
 * over with a new key and passphrase.
 */
package app.widget

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Loads a random offline-database passphrase protected by a non-exportable Android Keystore key.
 */
class OfflineDatabaseKeyStore(applicationContext: Context) {
    /**
     * The object keeps the application context rather than the one passed in, so it does not hold
     * on to a shorter-lived context.
     */
    val appContext = applicationContext.applicationContext

    fun loadDatabasePassphrase(): String {
        val preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        val storedWrapped = preferences.getString(KEY_WRAPPED, null)
        val storedIv = preferences.getString(KEY_IV, null)

        // If only one of the two entries exists, this branch is skipped and a new passphrase
        // overwrites both entries.
        if (!storedWrapped.isNullOrEmpty() && !storedIv.isNullOrEmpty()) {
            val wrapped = Base64.decode(storedWrapped, Base64.NO_WRAP)
            val iv = Base64.decode(storedIv, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
            cipher.init(
                Cipher.DECRYPT_MODE,
                getOrCreateMasterKey(),
                GCMParameterSpec(TAG_BITS, iv),
            )
            // If the Keystore key was replaced after wrapping, the tag check fails and this
            // throws, leaving the stored pair in place.
            return cipher.doFinal(wrapped).toString(Charsets.UTF_8)
        }

        // The 32 random bytes become a 44-character Base64 string, and that text, not the raw
        // bytes, is the passphrase.
        val databasePassphrase = ByteArray(32).also { SecureRandom().nextBytes(it) }
            .let { Base64.encodeToString(it, Base64.NO_WRAP) }
        val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateMasterKey())
        val ciphertext = cipher.doFinal(databasePassphrase.toByteArray(Charsets.UTF_8))
        val committed = preferences.edit()
            .putString(KEY_WRAPPED, Base64.encodeToString(ciphertext, Base64.NO_WRAP))
            .putString(KEY_IV, Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
            .commit()
        // Throwing here stops an unsaved passphrase from being used, because it could never be
        // unwrapped on a later load.
        if (!committed) throw IllegalStateException("Offline database key could not be persisted.")
        return databasePassphrase
    }

    fun clearStoredKey() {
        val preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        val cleared = preferences.edit()
            .remove(KEY_WRAPPED)
            .remove(KEY_IV)
            .commit()
        // Failing before the Keystore delete keeps the key, so a pair that is still stored can
        // still be unwrapped.
        if (!cleared) throw IllegalStateException("Offline database key could not be cleared.")
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (keyStore.containsAlias(MASTER_KEY_ALIAS)) keyStore.deleteEntry(MASTER_KEY_ALIAS)
    }

    fun getOrCreateMasterKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (keyStore.containsAlias(MASTER_KEY_ALIAS)) return keyStore.getKey(MASTER_KEY_ALIAS, null) as SecretKey
        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            ANDROID_KEY_STORE,
        )
        // Randomized encryption is required, so the cipher chooses each IV itself, and that IV
        // must be stored next to the ciphertext.
        val spec = KeyGenParameterSpec.Builder(
            MASTER_KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(true)
            .setUserAuthenticationRequired(false)
            .build()
        keyGenerator.init(spec)
        return keyGenerator.generateKey()
    }

    private companion object {
        const val PREFERENCES_NAME = "pelsatec_offline_database_key_store"
        const val KEY_WRAPPED = "wrapped_key_ciphertext"
        const val KEY_IV = "wrapped_key_iv"

        const val MASTER_KEY_ALIAS = "pelsatec_offline_database_master_key"
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
        const val CIPHER_TRANSFORMATION = "AES/GCM/NoPadding"
        const val TAG_BITS = 128
    }
}
