// Stand-in for media3's AudioBecomingNoisyManager.AudioBecomingNoisyReceiver (media3-exoplayer): ACTION_AUDIO_BECOMING_NOISY is
// handed to the event handler, and the listener is told only while the owner still has it registered (shuttingDown).
package audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import handlers.EventDispatcher;
import listeners.ListenerConfig;

public final class EngineCallback extends BroadcastReceiver implements Runnable {
    private final app.cronet.CronetMediaEngine owner;
    private final EventDispatcher eventHandler;
    private final ListenerConfig listener;

    public EngineCallback(app.cronet.CronetMediaEngine owner, EventDispatcher eventHandler, ListenerConfig listener) {
        this.owner = owner;
        this.eventHandler = eventHandler;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            eventHandler.post(this);
        }
    }

    @Override
    public void run() {
        if (owner.shuttingDown) {
            listener.onAudioBecomingNoisy();
        }
    }
}
