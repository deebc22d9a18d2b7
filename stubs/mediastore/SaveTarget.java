// Stand-in for the camera plugin's MediaStore save target (class not identified).
package mediastore;

public class SaveTarget {
}
