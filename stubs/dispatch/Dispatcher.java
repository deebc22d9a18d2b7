// Stand-in for the dispatcher type that an unidentified library piece merged into CronetMediaEngine takes; no member is
// called.
package dispatch;

public interface Dispatcher {
}
