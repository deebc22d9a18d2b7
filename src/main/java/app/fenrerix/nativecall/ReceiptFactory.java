/*
 * Builds receipt candidates from call data only when the input passes validation, returning null
 * otherwise, and tests whether an observation time is still fresh. Both createFrom and
 * createForEvent funnel into create, which gates on event id, provider, binding hash and a
 * positive time; isWithinWindow relies on dayAfter for an overflow-safe expiry.
 */
package app.fenrerix.nativecall;

import java.util.Locale;

public abstract class ReceiptFactory {

    /**
     * Exactly 64 lowercase hex characters; matches requires the whole string, so uppercase hex or
     * surrounding spaces fail.
     */
    public static final kotlin.text.Regex HASH_PATTERN = new kotlin.text.Regex("[a-f0-9]{64}");

    public static ReceiptCandidate create(String callEventId, String roomId, String provider, String deliveryBinding, long observedAt) {
        String trimmedProvider = kotlin.text.StringsKt.trim(provider).toString();
        Locale locale = Locale.ROOT;
        String normalizedProvider = l5.g_2.j(locale, "ROOT", trimmedProvider, locale, "toLowerCase(...)");

        // Needs a non-blank event id, a normalized provider of fcm or huawei, a binding matching
        // HASH_PATTERN and a positive time, e.g. observedAt 0 gives null; the candidate keeps the
        // normalized provider and roomId passes unchecked.
        if (!kotlin.text.StringsKt.isBlank(callEventId) &&
            kotlin.collections.ArraysKt.toSet(new String[]{"fcm", "huawei"}).contains(normalizedProvider) &&
            isValidHash(deliveryBinding) &&
            observedAt > 0) {

            return new ReceiptCandidate(callEventId, roomId, normalizedProvider, deliveryBinding, observedAt);
        }
        return null;
    }

    public static ReceiptCandidate createFrom(NativeIncomingCall incomingCall, long observedAt) {
        return create(
            incomingCall.callEventId,
            incomingCall.roomId,
            incomingCall.provider,
            incomingCall.deliveryBinding,
            observedAt
        );
    }

    public static ReceiptCandidate createForEvent(NativeCallRecord nativeCallRecord, String eventType) {
        String trimmedEvent = kotlin.text.StringsKt.trim(eventType).toString();
        Locale locale = Locale.ROOT;
        String normalizedEvent = l5.g_2.j(locale, "ROOT", trimmedEvent, locale, "toLowerCase(...)");

        long observedAt = 0L;
        // The event name picks the timestamp: device_received uses receivedAt, ringing uses
        // ringingAt, and any other name returns null without calling create.
        switch (normalizedEvent) {
            case "device_received":
                observedAt = nativeCallRecord.receivedAt;
                break;
            case "ringing":
                observedAt = nativeCallRecord.ringingAt;
                break;
            default:
                return null;
        }

        return create(
            nativeCallRecord.callEventId,
            nativeCallRecord.roomId,
            nativeCallRecord.provider,
            nativeCallRecord.deliveryBinding,
            observedAt
        );
    }

    /**
     * True when the observation lies at most five minutes in the future and
     * less than one day has passed since it.
     */
    public static boolean isWithinWindow(long observedAt, long nowMillis) {
        // Example: with now 1,000,000, an observation at 1,300,000 is exactly five minutes ahead
        // and passes; one at now minus 86,400,000 expires exactly at now and fails.
        if (observedAt <= 0 || observedAt > nowMillis + 5 * 60 * 1000) {
            return false;
        }

        Long expiryAt = dayAfter(observedAt);
        return expiryAt != null && expiryAt > nowMillis;
    }

    /** Returns the time one day later, or null on overflow. */
    public static Long dayAfter(long observedAt) {
        // Math.addExact throws ArithmeticException on overflow, which is caught as a failure and
        // mapped to null, so for instance Long.MAX_VALUE yields null instead of wrapping negative.
        Object result;
        try {
            result = Math.addExact(observedAt, 24L * 60 * 60 * 1000);
        } catch (Throwable throwable) {
            result = kotlin.ResultKt.createFailure(throwable);
        }
        if (result instanceof kotlin.Result.Failure) {
            result = null;
        }
        return (Long) result;
    }

    public static boolean isValidHash(String value) {
        // A null value throws here rather than returning false.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
        return HASH_PATTERN.matches(value);
    }
}
