/*
 * Runnable whose work depends on the integer mode set when it is built. Mode 0 briefly locks
 * MainHandlerHolder.INSTANCE, modes 1 and 2 do nothing, mode 3 logs a recorder timeout message,
 * and mode 4 or any other value calls into a WebRTC EGL connection class.
 */
package app.fenrerix.nativecall;

import java.util.Set;

import logging.Logger;
import media.MediaSource;

import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

public final class MiscTask implements Runnable {
    public final int mode;

    public MiscTask(int i) {
        this.mode = i;
    }

    private final void emptyTask() {
    }

    private final void emptyCallback() {
    }


    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                synchronized (MainHandlerHolder.INSTANCE) {
                }
                return;
            case 1:
            case 2:
                break;
            case 3: {
                Logger.debug("Recorder", "The source didn't become non-streaming before timeout. Waited 1000ms");
                break;
            }
            case 4:
                EglBase10Impl.EglConnection.a();
                return;
            default:
                EglBase14Impl.EglConnection.b();
                return;
        }
    }

    /**
     * This constructor ignores both arguments and sets mode 1, so run does nothing for these
     * tasks.
     */
    public MiscTask(MediaSource source, Set set) {
        this.mode = 1;
    }
}
