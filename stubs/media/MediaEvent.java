// Stand-in for a media3 media event (TaskRunnable else branch; library class not identified).
package media;

public class MediaEvent {
}
