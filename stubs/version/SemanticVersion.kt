// Stand-in name for CameraX's androidx.camera.extensions.internal.Version, as CallRequest.kt calls it.
package version

typealias SemanticVersion = androidx.camera.extensions.internal.Version
