// Stand-in for a CameraX callback relay delivering a list or an error (TaskRunnable id 6; library class not identified).
package cameracore;

import java.util.List;

public class ResultRelay {
    public final Target target;

    public ResultRelay(Target target) {
        this.target = target;
    }

    public interface Target {
        void onError(Throwable error);

        void onResult(List<?> items);
    }
}
