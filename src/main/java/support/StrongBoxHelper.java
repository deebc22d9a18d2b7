package support;

import android.security.keystore.KeyGenParameterSpec;

/** The API 28 call of the device-key code, kept apart so older releases never resolve it. */
public final class StrongBoxHelper {
    private StrongBoxHelper() {
    }

    public static void setStrongBox(KeyGenParameterSpec.Builder builder) {
        builder.setIsStrongBoxBacked(true);
    }
}
