// Stand-in for the scope type that an unidentified library piece merged into CronetMediaEngine takes; no member is called.
package scopes;

public interface ScopeContainer {
}
