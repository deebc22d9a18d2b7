/*
 * Resets the sensitive and attachment caches. It deletes the listed AndroidKeyStore aliases,
 * removes the listed ciphertext entries from one private SharedPreferences file, then queries both
 * stores again to confirm the entries are gone. The static entry point delegates to the single
 * instance, whose synchronized method runs one reset at a time. The result is true only when no
 * step failed and nothing remains. Errors from loading the keystore propagate as checked
 * exceptions instead of a false result.
 */
package app.tokenstore;

import kotlin.ResultKt;

import kotlin.Result.Failure;
import results.ResultUtils;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class SecureStoreReset {
    public static final SecureStoreReset INSTANCE = new SecureStoreReset();
    /**
     * Each alias is deleted in the first loop and checked again in the verification loop.
     */
    public static final List<String> KEY_ALIASES = CollectionsKt.listOf(new String[]{"fenrerix_sensitive_cache_key_v1", "fenrerix_attachment_cache_key_v1"});
    /**
     * These are entry names inside the fenrerix_sensitive_cache_v1 preferences file, not keystore
     * aliases.
     */
    public static final List<String> CIPHERTEXT_PREF_KEYS = CollectionsKt.listOf(new String[]{"sensitive_cache_ciphertext_v1", "attachment_cache_ciphertext_v1"});

    /** clearSessionCache under the name the device-integrity channel calls, on the one instance. */
    public static boolean revokeSensitiveCacheKeys(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        return INSTANCE.clearSessionCache(context);
    }

    public final synchronized boolean clearSessionCache(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The keystore must be loaded before any alias query. Load failures throw out of the
        // method.
        keyStore.load(null);
        boolean failed = false;
        for (String alias : KEY_ALIASES) {
            Object deleteResult;
            // Per-alias errors are caught and recorded in failed, so the remaining aliases and the
            // preference entries are still cleared. An alias that is already absent is not an
            // error.
            try {
                if (keyStore.containsAlias(alias)) {
                    keyStore.deleteEntry(alias);
                }
                deleteResult = Unit.INSTANCE;
            } catch (Throwable e) {
                deleteResult = ResultKt.createFailure(e);
            }
            if (ResultUtils.exceptionOrNull(deleteResult) != null) {
                failed = true;
            }
        }
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("fenrerix_sensitive_cache_v1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Iterator<String> it = CIPHERTEXT_PREF_KEYS.iterator();
        while (it.hasNext()) {
            editor.remove(it.next());
        }
        Object commitResult;
        try {
            // commit writes synchronously and returns false when the write fails. A thrown
            // exception is mapped to false on the next check.
            commitResult = editor.commit();
        } catch (Throwable e) {
            commitResult = ResultKt.createFailure(e);
        }
        if (!(Boolean) (commitResult instanceof Failure ? Boolean.FALSE : commitResult)) {
            failed = true;
        }
        // Every alias must be gone; a keystore error counts as still present.
        boolean aliasesRemoved = true;
        List<String> list = KEY_ALIASES;
        // An empty alias list skips the loop and leaves aliasesRemoved true.
        if (!(list instanceof Collection) || !list.isEmpty()) {
            for (String str : list) {
                Object removed;
                try {
                    removed = !keyStore.containsAlias(str);
                } catch (Throwable e) {
                    removed = ResultKt.createFailure(e);
                }
                // A keystore query error counts as the alias still being present and also marks
                // the reset as failed.
                if (ResultUtils.exceptionOrNull(removed) != null) {
                    removed = Boolean.FALSE;
                    failed = true;
                }
                if (!(Boolean) removed) {
                    aliasesRemoved = false;
                    break;
                }
            }
        }
        List<String> list2 = CIPHERTEXT_PREF_KEYS;
        if (!(list2 instanceof Collection) || !list2.isEmpty()) {
            Iterator<String> it2 = list2.iterator();
            while (it2.hasNext()) {
                // Any ciphertext entry still stored returns false at once, whatever the alias
                // results were.
                if (sharedPreferences.contains(it2.next())) {
                    return false;
                }
            }
        }
        return !failed && aliasesRemoved;
    }
}
