// Stand-in for androidx.core BundleCompat's API 34 implementation, as CallRequest.kt calls it, handing on to the framework's Bundle.
package compat

import android.graphics.drawable.Icon
import android.os.Bundle

object BundleApi34 {
    @JvmStatic
    fun getParcelableIcon(bundle: Bundle, key: String): Icon? = bundle.getParcelable(key, Icon::class.java)
}
