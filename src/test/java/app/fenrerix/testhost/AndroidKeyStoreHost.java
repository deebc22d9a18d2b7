package app.fenrerix.testhost;

import android.content.Context;

import app.tokenstore.SecureTokenStore;

import keystore.AndroidKeyStoreProvider;

/**
 * Host part for the tests: the device's "AndroidKeyStore" provider, which Robolectric lacks (stand-in in
 * stubs/keystore), and a signed-in session.
 */
public final class AndroidKeyStoreHost {
    private AndroidKeyStoreHost() {
    }

    /** (Re)registers the provider from the running sandbox, so its classes match the app's; the keystore is empty. */
    public static void install() {
        AndroidKeyStoreProvider.install();
    }

    /** A signed-in session: the app's own vault holds the access token, Flutter's prefs the user and device. */
    public static void logIn(Context context) throws Exception {
        install();
        SecureTokenStore.storeToken(context, "access-token-0123456789", "access_token_ciphertext_v1", "ACCESS_TOKEN");
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean("flutter.is_logged_in", true)
            .putString("flutter.user_id", "user-1")
            .putString("flutter.device_id", "device-1")
            .commit();
    }
}
