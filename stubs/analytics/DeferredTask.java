// Stand-in for media3's posted AudioSink.Listener callback (an R8-merged lambda class; TaskRunnable id 14).
package analytics;

import audio.AudioSinkListener;

public class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (target instanceof AudioSinkListener) ((AudioSinkListener) target).onAudioTrackReleased();
    }
}
