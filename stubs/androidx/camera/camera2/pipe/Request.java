// Stand-in for CameraX camera2-pipe's androidx.camera.camera2.pipe.Request: its template and capture parameters.
package androidx.camera.camera2.pipe;

import android.hardware.camera2.CaptureRequest;
import java.util.Map;

public class Request {
    private final RequestTemplate template;
    private final Map<CaptureRequest.Key<?>, Object> parameters;

    public Request(RequestTemplate template, Map<CaptureRequest.Key<?>, Object> parameters) {
        this.template = template;
        this.parameters = parameters;
    }

    public RequestTemplate getTemplate() {
        return template;
    }

    public Map<CaptureRequest.Key<?>, Object> getParameters() {
        return parameters;
    }
}
