package app.fenrerix.nativecall;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** Redaction helpers for call traces: ids are only ever traced as SHA-256 hex. */
public final class TraceSupport {

    private TraceSupport() {
    }

    /** Provider names compare trimmed and in lower case. */
    public static String normalize(String provider) {
        return provider == null ? "" : provider.trim().toLowerCase(Locale.ROOT);
    }

    /** A blank id traces as "", anything else as the digest of its trimmed form. */
    public static String hashIdentifier(String identifier) {
        String trimmed = identifier == null ? "" : identifier.trim();
        return trimmed.isEmpty() ? "" : digest(trimmed);
    }

    /** 64 lowercase hex characters of SHA-256 over the UTF-8 bytes. */
    public static String digest(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(64);
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
