// Stand-in for Guava's Longs.AsciiDigits table, as CallRequest.kt calls it: the digit value of each ASCII character in radix 36, -1 for the rest.
package primitives

object DigitTable {
    @JvmField
    val digits: ByteArray = ByteArray(128) { code -> Character.digit(code, 36).toByte() }
}
