// Stand-in for the owner of a value-callback holder (IntTaskRunnable kind 3; library class not identified).
package core;

public class ListenerOwner {
    public Object holder;
}
