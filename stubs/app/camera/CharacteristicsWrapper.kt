// Stand-in name for CameraX camera2-pipe's Camera2CameraMetadata, as CallRequest.kt calls it.
package app.camera

typealias CharacteristicsWrapper = androidx.camera.camera2.pipe.compat.Camera2CameraMetadata
