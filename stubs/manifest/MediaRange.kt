// Stand-in name for media3 DASH's androidx.media3.exoplayer.dash.manifest.RangedUri, as CallRequest.kt calls it.
package manifest

typealias MediaRange = androidx.media3.exoplayer.dash.manifest.RangedUri
