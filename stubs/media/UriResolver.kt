// Stand-in name for media3's androidx.media3.common.util.UriUtil, as CallRequest.kt calls it.
package media

typealias UriResolver = androidx.media3.common.util.UriUtil
