// Stand-in for a CameraX camera entry (CameraX's adapter camera info: the camera's info and its configuration), as CallRequest.kt calls it.
package adapter

import androidx.camera.core.impl.CameraInfoInternal

interface CameraEntry {
    val cameraInfo: CameraInfoInternal

    /** The camera's configuration (a CameraConfig). */
    val details: Any
}
