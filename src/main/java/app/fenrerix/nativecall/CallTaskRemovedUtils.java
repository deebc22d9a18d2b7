package app.fenrerix.nativecall;

/**
 * Helpers for the task-removed path: label cleanup and strict text validation.
 */
public abstract class CallTaskRemovedUtils {
    /** Exactly 43 base64url characters. */
    public static final kotlin.text.Regex taskIdPattern = new kotlin.text.Regex("^[A-Za-z0-9_-]{43}$");

    /** Domain-separation tag for task-removed messages. */
    public static final byte[] taskRemovedDomainTag =
        "orvan-call-task-removed-v1\u0000".getBytes(kotlin.text.Charsets.UTF_8);

    /** The names NativeCallHelper uses for the request-id pattern and domain tag. */
    public static final kotlin.text.Regex requestIdPattern = taskIdPattern;
    public static final byte[] REQUEST_ID_DOMAIN = taskRemovedDomainTag;

    /** A call id is normalised as a label. */
    public static String normalizeCallId(String value) {
        return cleanLabel(value);
    }

    /** An identity part is safe when it is printable. */
    public static boolean safeId(String value) {
        return isPrintable(value);
    }

    /**
     * Sanitise a label: trim, bound to 128 chars, and reject any character
     * < 0x20 or DEL. Null when unusable.
     */
    public static String cleanLabel(String value) {
        if (value == null) return null;
        String trimmed = kotlin.text.StringsKt.trim(value).toString();
        if (trimmed.length() <= 0 || trimmed.length() > 128) return null;
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            if (ch < 0x20 || ch == 0x7f) return null;
        }
        return trimmed;
    }

    /**
     * A present, bounded (at most 256 chars) free-form string without control
     * characters.
     */
    public static boolean isPrintable(String value) {
        if (value.length() <= 0 || value.length() > 256) return false;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch < 0x20 || ch == 0x7f) return false;
        }
        return true;
    }
}
