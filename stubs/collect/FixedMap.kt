// Stand-in for Guava's empty ImmutableMap (RegularImmutableMap.EMPTY), as CallRequest.kt calls it.
package collect

import com.google.common.collect.ImmutableMap

object FixedMap {
    @JvmField
    val EMPTY: ImmutableMap<String, String> = ImmutableMap.of()
}
