// Stand-in for media3 DASH's androidx.media3.exoplayer.dash.manifest.Representation under the names CallRequest.kt calls: its base URLs and cache key.
package manifest

import androidx.media3.exoplayer.dash.manifest.BaseUrl

abstract class TrackRepresentation(@JvmField val baseUrls: List<BaseUrl>) {
    /** The key under which this representation's data is cached, or null to key by URL. */
    abstract fun cacheKey(): String?
}
