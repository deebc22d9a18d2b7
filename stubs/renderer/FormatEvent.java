// Stand-in for a renderer format-changed event (TaskRunnable else branch; library class not identified).
package renderer;

import media.MediaEvent;

public class FormatEvent {
    public final MediaEvent event;
    public final Object format;

    public FormatEvent(MediaEvent event, Object format) {
        this.event = event;
        this.format = format;
    }
}
