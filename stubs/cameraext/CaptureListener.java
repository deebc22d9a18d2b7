// Stand-in for the camera plugin's image-capture listener (failure callback, output file, save target; class not identified).
package cameraext;

import camera.CaptureFailure;

public abstract class CaptureListener {
    public Object outputFile;
    public Object saveTarget;

    public abstract void onFailure(CaptureFailure failure);
}
