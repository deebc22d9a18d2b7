// Stand-in for a CameraX future callback bound to its owner (an R8-merged class; TaskRunnable ids 15 and 17).
package tasks;

import com.google.common.util.concurrent.FutureCallback;

public class TaskCallback implements FutureCallback<Object> {
    public final Object owner;
    public final Object subject;
    public final int kind;

    public TaskCallback(Object owner, Object subject, int kind, boolean flag) {
        this.owner = owner;
        this.subject = subject;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(Throwable t) {
    }
}
