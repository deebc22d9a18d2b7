// Stand-in name for media3's androidx.media3.datasource.DataSpec, as CallRequest.kt calls it.
package datasource

typealias DataRequest = androidx.media3.datasource.DataSpec
