// Stand-in for the format passed with a loaded artwork bitmap (TaskRunnable id 19; library class not identified).
package media;

public class TrackFormat {
}
