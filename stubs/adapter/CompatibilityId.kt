// Stand-in name for CameraX's androidx.camera.core.impl.Identifier (a configuration's compatibility id), as CallRequest.kt calls it.
package adapter

typealias CompatibilityId = androidx.camera.core.impl.Identifier
