// Stand-in for a callback receiving one int (IntTaskRunnable kind 3; library class not identified).
package listeners;

public interface ValueCallback {
    void onValue(int value);
}
