/*
 * Maps an integer kind to a value built on demand. invoke() switches on kind and builds a new
 * result on each call, keeping no state between calls. The results include a fingerprint-checked
 * EC public key, codec support tables keyed by OutputFormat, MIME type lists and camera stream
 * combinations. Others are a brand check and a set of bit indexes read from a system property. Any
 * kind not handled by an explicit branch falls through to a new DefaultEntry, and callers must
 * cast the Any? result to whatever their kind yields.
 */
package app.fenrerix.nativecall

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.camera.core.internal.compat.quirk.BackportedFixQuirk
import base.TypeGroupWriter
import camera.ConfigCombination
import camera.StreamConfig
import camera.StreamSize
import camera.StreamType
import codecs.CodecCatalog
import codecs.CodecSupport
import common.IndexedTransform
import core.OutputFormat
import defaults.DefaultEntry
import fixes.FixRegistry
import handlers.IndexedHandler
import providers.IndexedProvider
import quality.QualityCombinations
import quirks.Registry
import streams.StreamConfigs
import androidx.core.backported.fixes.SetHolder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Base64
import java.util.BitSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.regex.Pattern

/**
 * kind alone picks the branch in invoke(), so one instance can be called repeatedly and yields a
 * newly built value each time.
 */
class ConfigFactory(val kind: Int) : () -> Any? {

    /**
     * Building from a FixRegistry fixes kind at 17, so invoke() returns the set of bit indexes
     * parsed from the backported-fixes system property.
     */
    constructor(fixRegistry: FixRegistry) : this(17)

    override fun invoke(): Any? {
        // Read before the switch for every kind, though only kinds 14 and 15 pass it on.
        val priv = StreamType.PRIV
        return when (kind) {
            0 -> {
                // Returns the key id and the encoded key only when the key's SHA-256 fingerprint matches.
                val keyId = "example-call-push-p256-ff9d3c6a6b6612db".trim()
                val encodedKey = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE80g4C7BhI5yi0rN9tIENy+XBkINLmZjswjW1GRBCpgsnjauZY1GmONZa94YJPh4xLLmNsqSk+ruqPOoRX7yTzg==".trim()
                // Accepts ids of 1 to 64 characters: a letter or digit first, then up to 63
                // letters, digits, dots, underscores or hyphens. matches() requires the whole id
                // to fit.
                val pattern = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]{0,63}")
                val matches = pattern.matcher(keyId).matches()
                var result: Pair<String, ByteArray>? = null
                if (matches && encodedKey.length != 0) {
                    // A malformed Base64 string makes decode throw IllegalArgumentException, which
                    // runCatching turns into null, so the case returns null instead of failing.
                    val keyBytes = runCatching { Base64.getDecoder().decode(encodedKey) }.getOrNull()
                    if (keyBytes != null) {
                        val key = EcKeys.parseEcPublicKey(keyBytes)
                        if (key != null) {
                            val expected = "ff9d3c6a6b6612db8f2e87ebf297255d31a174a7fc645a1bd8e3f5d4c1ee2086".trim().lowercase(Locale.ROOT)
                            // Hashes key.encoded from the parsed key rather than the decoded input
                            // bytes, so the fingerprint covers exactly the bytes that are
                            // returned.
                            val digest = MessageDigest.getInstance("SHA-256").digest(key.encoded)
                            val actual = digest.joinToString("", transform = IndexedTransform(18))
                            // The length guard rejects a malformed expected value up front;
                            // MessageDigest.isEqual would also return false for arrays of
                            // different lengths.
                            if (expected.length == 64) {
                                val charset = StandardCharsets.US_ASCII
                                // Both strings are compared as ASCII bytes in full. Because
                                // expected was lowercased, actual must also be lowercase to match.
                                if (MessageDigest.isEqual(expected.toByteArray(charset), actual.toByteArray(charset))) {
                                    result = Pair(keyId, key.encoded)
                                }
                            }
                        }
                    }
                }
                // null here stands for every failed step: a bad id, an empty or undecodable key, a
                // parse failure or a fingerprint mismatch.
                result
            }
            // The read value is discarded and this case returns Unit.
            1 -> {
                SetHolder.items
                Unit
            }
            2 -> IndexedHandler(0)
            3 -> IndexedHandler(1)
            4 -> IndexedProvider(1)
            5 -> IndexedHandler(2)
            6 -> IndexedHandler(3)
            // Kinds 6 and 7 both give IndexedHandler(3), each call creating a new instance.
            7 -> IndexedHandler(3)
            8 -> {
                BackportedFixQuirk.a
                Registry()
            }
            // Kinds 9 and 10 each create a separate Handler bound to the main thread's Looper.
            9 -> Handler(Looper.getMainLooper())
            10 -> Handler(Looper.getMainLooper())
            11 -> {
                CodecCatalog.commonVideoType
                // Each OutputFormat entry gets its own map from group number to a per-group map,
                // filled through TypeGroupWriter with that group's profile list. Group 0 holds the
                // common video types; group 1 holds VP8 and webmVideoType.
                val fullMap = LinkedHashMap<Int, Any>()
                // getOrPut on the fresh map always inserts the empty group and returns it typed as
                // Any, so the cast is needed before TypeGroupWriter fills it in place.
                val fullGroup0 = fullMap.getOrPut(0) { LinkedHashMap<Any, Any>() } as MutableMap<*, *>
                // listOfNotNull drops any CodecCatalog type that is null, so the written list can
                // be shorter than its seven candidates.
                TypeGroupWriter(0, fullGroup0, 9).put(
                    listOfNotNull(
                        "video/avc", "video/mp4v-es", "video/3gpp",
                        CodecCatalog.commonVideoType, CodecCatalog.extraVideoType,
                        CodecCatalog.secondaryVideoType, CodecCatalog.tertiaryVideoType
                    ),
                    CodecCatalog.commonProfiles.value
                )
                val fullGroup1 = fullMap.getOrPut(1) { LinkedHashMap<Any, Any>() } as MutableMap<*, *>
                TypeGroupWriter(1, fullGroup1, 9).put(
                    listOfNotNull("video/x-vnd.on2.vp8", CodecCatalog.webmVideoType),
                    CodecCatalog.altProfiles.value
                )
                // Only full adds the three literal MIME types and VP8 on top of the catalog types.
                // The reduced, WebM and minimal tables below use catalog types only, and minimal
                // has just two of them in group 0 and no group 1.
                val full = Pair(OutputFormat.full, CodecSupport(fullMap))

                val reducedMap = LinkedHashMap<Int, Any>()
                val reducedGroup0 = reducedMap.getOrPut(0) { LinkedHashMap<Any, Any>() } as MutableMap<*, *>
                TypeGroupWriter(0, reducedGroup0, 9).put(
                    listOfNotNull(CodecCatalog.commonVideoType, CodecCatalog.secondaryVideoType, CodecCatalog.tertiaryVideoType),
                    CodecCatalog.commonProfiles.value
                )
                val reduced = Pair(OutputFormat.reduced, CodecSupport(reducedMap))

                val webmMap = LinkedHashMap<Int, Any>()
                val webmGroup0 = webmMap.getOrPut(0) { LinkedHashMap<Any, Any>() } as MutableMap<*, *>
                TypeGroupWriter(0, webmGroup0, 9).put(
                    listOfNotNull(CodecCatalog.commonVideoType, CodecCatalog.secondaryVideoType, CodecCatalog.tertiaryVideoType),
                    CodecCatalog.commonProfiles.value
                )
                val webmGroup1 = webmMap.getOrPut(1) { LinkedHashMap<Any, Any>() } as MutableMap<*, *>
                TypeGroupWriter(1, webmGroup1, 9).put(
                    listOfNotNull(CodecCatalog.webmVideoType),
                    CodecCatalog.altProfiles.value
                )
                val reducedWithWebm = Pair(OutputFormat.reducedWithWebm, CodecSupport(webmMap))

                val minimalMap = LinkedHashMap<Int, Any>()
                val minimalGroup0 = minimalMap.getOrPut(0) { LinkedHashMap<Any, Any>() } as MutableMap<*, *>
                TypeGroupWriter(0, minimalGroup0, 9).put(
                    listOfNotNull(CodecCatalog.commonVideoType, CodecCatalog.secondaryVideoType),
                    CodecCatalog.commonProfiles.value
                )
                // mapOf keeps insertion order, so iteration runs from full down to the two audio
                // entries. Each audio entry calls defaultSupport() separately.
                mapOf(
                    full,
                    reduced,
                    reducedWithWebm,
                    Pair(OutputFormat.minimal, CodecSupport(minimalMap)),
                    Pair(OutputFormat.audioDefault, CodecCatalog.defaultSupport()),
                    Pair(OutputFormat.audioFallback, CodecCatalog.defaultSupport())
                )
            }
            // Kind 12 lists three fixed audio MIME types. Kind 13 adds CodecCatalog.webmAudioType
            // after vorbis, or leaves it out when it is null.
            12 -> listOfNotNull("audio/mp4a-latm", "audio/3gpp", "audio/amr-wb")
            13 -> listOfNotNull("audio/vorbis", CodecCatalog.webmAudioType)
            14 -> {
                QualityCombinations.table
                // Starts with two single-stream PRIV combinations at 1080p and 720p. It then
                // appends what QualityCombinations.combine returns for nine size pairs, in the
                // order written: the 16:9 pairs first, then the two pairs against MAXIMUM_4_3.
                val combinations = ArrayList<Any>()
                val defaultOption = StreamConfig.defaultOption
                val fhd = StreamSize.S1080P_16_9
                val fhdCombination = ConfigCombination()
                fhdCombination.add(StreamConfigs.create(priv, fhd, defaultOption))
                combinations.add(fhdCombination)
                val hd = StreamSize.S720P_16_9
                val hdCombination = ConfigCombination()
                hdCombination.add(StreamConfigs.create(priv, hd, defaultOption))
                combinations.add(hdCombination)
                val maximum = StreamSize.MAXIMUM_16_9
                combinations.addAll(QualityCombinations.combine(fhd, maximum))
                val uhd = StreamSize.UHD
                combinations.addAll(QualityCombinations.combine(fhd, uhd))
                combinations.addAll(QualityCombinations.combine(fhd, StreamSize.S1440P_16_9))
                combinations.addAll(QualityCombinations.combine(fhd, fhd))
                combinations.addAll(QualityCombinations.combine(hd, maximum))
                combinations.addAll(QualityCombinations.combine(hd, uhd))
                combinations.addAll(QualityCombinations.combine(hd, fhd))
                val maximum4x3 = StreamSize.MAXIMUM_4_3
                combinations.addAll(QualityCombinations.combine(StreamSize.X_VGA, maximum4x3))
                combinations.addAll(QualityCombinations.combine(StreamSize.S1080P_4_3, maximum4x3))
                combinations
            }
            15 -> {
                // Builds four fixed combinations, each starting with a 1080p PRIV stream. The
                // first three add a second PRIV stream at 1080p, 1440p or UHD; the last adds a
                // 1080p YUV stream and a further 1080p PRIV stream.
                val combinations = ArrayList<Any>()
                val defaultOption = StreamConfig.defaultOption
                val fhd = StreamSize.S1080P_16_9
                val first = ConfigCombination()
                first.add(StreamConfigs.create(priv, fhd, defaultOption))
                first.add(StreamConfigs.create(priv, fhd, defaultOption))
                combinations.add(first)
                val second = ConfigCombination()
                second.add(StreamConfigs.create(priv, fhd, defaultOption))
                second.add(StreamConfigs.create(priv, StreamSize.S1440P_16_9, defaultOption))
                combinations.add(second)
                val third = ConfigCombination()
                third.add(StreamConfigs.create(priv, fhd, defaultOption))
                third.add(StreamConfigs.create(priv, StreamSize.UHD, defaultOption))
                combinations.add(third)
                val fourth = ConfigCombination()
                fourth.add(StreamConfigs.create(priv, fhd, defaultOption))
                fourth.add(StreamConfigs.create(StreamType.YUV, fhd, defaultOption))
                fourth.add(StreamConfigs.create(priv, fhd, defaultOption))
                combinations.add(fourth)
                combinations
            }
            // Exact, case-sensitive comparison with Build.BRAND.
            16 -> Build.BRAND == "google"
            17 -> {
                // Stays empty when reflection fails, because any Exception from the lookup, the
                // invoke or the String cast is swallowed. The empty string then parses to no
                // words.
                var aliasList = ""
                try {
                    // SystemProperties is not part of the public SDK, so it is reached by name.
                    // get(key, default) returns the empty default when the property is unset.
                    val systemProperties = Class.forName("android.os.SystemProperties")
                    val property = systemProperties.getMethod("get", String::class.java, String::class.java)
                        .invoke(systemProperties, "ro.build.backported_fixes.alias_bitset.long_list", "")
                    aliasList = property as String
                } catch (e: Exception) {
                }
                // Reads the comma-separated longs up to the first entry that is not a number.
                val words = buildList {
                    // An empty aliasList splits into one empty part, which fails toLong and ends
                    // the loop at once. For "5,abc,7" the loop keeps 5 and stops at abc, so 7 is
                    // dropped.
                    for (part in aliasList.split(',')) {
                        try {
                            add(part.toLong())
                            continue
                        } catch (e: NumberFormatException) {
                        }
                        break
                    }
                }
                // BitSet.valueOf puts bit n in word n / 64 at position n % 64. Words [5] therefore
                // set bits 0 and 2, and words [5, 1] also set bit 64.
                val bits = BitSet.valueOf(words.toLongArray())
                // size() is the capacity in bits, 64 per word, so it is zero only when no word was
                // parsed; it also serves as the set's initial capacity.
                val size = bits.size()
                if (size != 0) {
                    buildSet(size) {
                        var index = 0
                        // Walks the set bits with nextSetBit, which returns -1 past the last set
                        // bit and ends the loop. Bit 0 is tested directly because the walk starts
                        // there. Words [5] give {0, 2}, and a word of -1 gives 0 through 63.
                        while (index >= 0) {
                            if (bits.get(index)) {
                                add(index)
                            }
                            // Stops before index + 1 would overflow Int at the largest possible
                            // index.
                            if (index == Int.MAX_VALUE) {
                                break
                            }
                            index = bits.nextSetBit(index + 1)
                        }
                    }
                } else {
                    emptySet<Int>()
                }
            }
            else -> DefaultEntry()
        }
    }
}
