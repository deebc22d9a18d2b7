// Stand-in for the holder of a single value callback (IntTaskRunnable kind 3; library class not identified).
package base;

public class Holder {
    public Object callback;
}
