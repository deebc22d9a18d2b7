package app.fenrerix.host;

import keystore.AndroidKeyStoreProvider;

/** The host part's setup of the device's "AndroidKeyStore" provider, which Robolectric lacks (stubs/keystore). */
public final class AndroidKeyStoreStandIn {
    private AndroidKeyStoreStandIn() {
    }

    /** Installs an empty keystore from the running sandbox (a fresh device). */
    public static void install() {
        AndroidKeyStoreProvider.install();
    }
}
