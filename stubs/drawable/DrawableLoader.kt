// Stand-in name for androidx.core's androidx.core.content.ContextCompat, as CallRequest.kt calls it.
package drawable

typealias DrawableLoader = androidx.core.content.ContextCompat
