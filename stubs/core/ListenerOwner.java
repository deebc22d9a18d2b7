// Stand-in for the owner of a value-callback holder (TaskRunnable2 kind 3; library class not identified).
package core;

public class ListenerOwner {
    public Object holder;
}
