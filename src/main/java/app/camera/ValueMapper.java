package app.camera;

import app.fenrerix.app.MainActivity;
import app.fenrerix.nativecall.CallPayloadEncoder;
import app.fenrerix.nativecall.IncomingCallNotifier;
import app.fenrerix.nativecall.NativeCallActionKt;
import app.fenrerix.nativecall.NativeCallHelper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance performs exactly one conversion, chosen by kind when it is built. Any kind above
 * 28 falls through to the default string check. An input of the wrong type for the chosen kind
 * fails with a ClassCastException.
 */
public final class ValueMapper implements Function1 {
    public final int kind;

    public ValueMapper(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Unit unit = (Unit) obj;
                Intrinsics.checkNotNullParameter(unit, "<unused var>");
                // Answers true for every input, so this kind accepts everything.
                return Boolean.TRUE;
            case 1:
                // Masking with 255 turns the signed byte into 0..255, so -1 becomes 255 and prints
                // as "ff" rather than as a negative number.
                int intValue = ((Byte) obj).byteValue() & 255;
                kotlin.text.CharsKt.checkRadix(16);
                String num = Integer.toString(intValue, 16);
                Intrinsics.checkNotNullExpressionValue(num, "toString(...)");
                return kotlin.text.StringsKt.padStart(num, 2, '0');
            case 2:
                // "%02x" always gives two lowercase digits: 5 gives "05", and -1 masked to 255
                // gives "ff".
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 3:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 4:
                int intValue2 = ((Byte) obj).byteValue() & 255;
                kotlin.text.CharsKt.checkRadix(16);
                String num2 = Integer.toString(intValue2, 16);
                Intrinsics.checkNotNullExpressionValue(num2, "toString(...)");
                return kotlin.text.StringsKt.padStart(num2, 2, '0');
            case 5:
                byte byteValue = ((Byte) obj).byteValue();
                // The value read here does not affect the result.
                int i = MainActivity.ZERO;
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(byteValue & 255)}, 1));
            case 6:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 7:
                Map.Entry entry = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(entry, "it");
                String str = (String) entry.getKey();
                Intrinsics.checkNotNullExpressionValue(str, "<get-key>(...)");
                return kotlin.text.StringsKt.startsWith(str, "action_journal_v2_", false);
            case 8:
                Map.Entry entry2 = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(entry2, "it");
                kotlin.text.Regex tokenPattern = NativeCallActionKt.tokenPattern;
                Object value = entry2.getValue();
                // A value that is not a String reaches parseRecord as null.
                String str3 = value instanceof String ? (String) value : null;
                return NativeCallActionKt.parseRecord(str3);
            case 9:
                Pair pair = (Pair) obj;
                Intrinsics.checkNotNullParameter(pair, "<destruct>");
                // Renders the pair as key=value, for example ("mode", 2) becomes "mode=2".
                return ((String) pair.getFirst()) + "=" + pair.getSecond();
            case 10:
                String str4 = (String) obj;
                Intrinsics.checkNotNullParameter(str4, "it");
                return NativeCallHelper.normalizeEventType(str4);
            case 11:
                String str6 = (String) obj;
                Intrinsics.checkNotNullParameter(str6, "it");
                return str6;
            case 12:
                String str7 = (String) obj;
                Intrinsics.checkNotNullParameter(str7, "it");
                Locale locale = Locale.ROOT;
                // Uses Locale.ROOT so the result does not depend on the device language.
                return l5.g_2.j(locale, "ROOT", str7, locale, "toLowerCase(...)");
            case 13:
                String str8 = (String) obj;
                Intrinsics.checkNotNullParameter(str8, "it");
                CallPayloadEncoder callPayloadEncoder = CallPayloadEncoder.INSTANCE;
                Locale locale2 = Locale.ROOT;
                String j = l5.g_2.j(locale2, "ROOT", str8, locale2, "toLowerCase(...)");
                // Only "0", "1", "true" and "false" are accepted. "0" maps to "false" and "1" maps
                // to "true"; anything else, including an empty string, fails with
                // "boolean_invalid". The case labels are String.hashCode values ('0' is 48, '1' is
                // 49), and each branch still calls equals because different strings can share a
                // hash.
                switch (j.hashCode()) {
                    case 48:
                        if (j.equals("0")) {
                            j = "false";
                            return j;
                        }
                        CallPayloadEncoder.fail("boolean_invalid");
                        // fail is expected to throw. If it ever returned, throw null would raise a
                        // NullPointerException, so this path can never produce a value.
                        throw null;
                    case 49:
                        if (!j.equals("1")) {
                            CallPayloadEncoder.fail("boolean_invalid");
                            throw null;
                        }
                        j = "true";
                        return j;
                    case 97196323:
                        if (j.equals("false")) {
                            return j;
                        }
                        CallPayloadEncoder.fail("boolean_invalid");
                        throw null;
                    case 3569038:
                        if (!j.equals("true")) {
                            CallPayloadEncoder.fail("boolean_invalid");
                            throw null;
                        }
                        j = "true";
                        return j;
                    default:
                        CallPayloadEncoder.fail("boolean_invalid");
                        throw null;
                }
            case 14:
                String str9 = (String) obj;
                Intrinsics.checkNotNullParameter(str9, "it");
                CallPayloadEncoder callPayloadEncoder2 = CallPayloadEncoder.INSTANCE;
                return CallPayloadEncoder.normalizeTimestamp(str9);
            case 15:
                String str10 = (String) obj;
                Intrinsics.checkNotNullParameter(str10, "it");
                CallPayloadEncoder callPayloadEncoder3 = CallPayloadEncoder.INSTANCE;
                return CallPayloadEncoder.normalizeTimestamp(str10);
            case 16:
                String str11 = (String) obj;
                Intrinsics.checkNotNullParameter(str11, "it");
                return str11;
            case 17:
                String str12 = (String) obj;
                Intrinsics.checkNotNullParameter(str12, "it");
                return str12;
            case 18:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 19:
                Map.Entry entry3 = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(entry3, "it");
                String str13 = (String) entry3.getKey();
                Intrinsics.checkNotNullExpressionValue(str13, "<get-key>(...)");
                return kotlin.text.StringsKt.startsWith(str13, "call_", false);
            case 20:
                Map.Entry entry4 = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(entry4, "it");
                Object value2 = entry4.getValue();
                // Values that are not Strings are passed to parseCallState as null.
                String str14 = value2 instanceof String ? (String) value2 : null;
                return IncomingCallNotifier.parseCallState(str14);
            case 21:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 22:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 23:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 24:
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) obj).byteValue() & 255)}, 1));
            case 25:
                int intValue3 = ((Byte) obj).byteValue() & 255;
                kotlin.text.CharsKt.checkRadix(16);
                String num3 = Integer.toString(intValue3, 16);
                Intrinsics.checkNotNullExpressionValue(num3, "toString(...)");
                return kotlin.text.StringsKt.padStart(num3, 2, '0');
            case 26:
                int intValue4 = ((Byte) obj).byteValue() & 255;
                kotlin.text.CharsKt.checkRadix(16);
                String num4 = Integer.toString(intValue4, 16);
                Intrinsics.checkNotNullExpressionValue(num4, "toString(...)");
                return kotlin.text.StringsKt.padStart(num4, 2, '0');
            case 27:
                if (obj instanceof Object[]) {
                    // Each array element is rendered by a new kind-27 mapper, so nested arrays are
                    // handled recursively. The mask (25) leaves separator, limit and truncated at their
                    // defaults and passes prefix and postfix: the array prints as "[a, [b, c]]".
                    return kotlin.collections.ArraysKt.joinToString((Object[]) obj, ", ", "[", "]", -1, "...", new ValueMapper(27));
                }
                // Non-array inputs go through String.valueOf, so a null input yields "null".
                return String.valueOf(obj);
            case 28:
                Intrinsics.checkNotNullParameter((List) obj, "it");
                // Ignores the list contents and only signals completion.
                return Unit.INSTANCE;
            default:
                String str15 = (String) obj;
                Intrinsics.checkNotNullParameter(str15, "value");
                // The value check is case-sensitive: "Enforcing" does not count as "enforcing".
                return (kotlin.text.StringsKt.isBlank(str15) || str15.equals("enforcing")) ? false : true;
        }
    }
}
