// Stand-in for the Cronet version record the engine builder adds to its creation report.
package metrics;

public final class BuilderFactory {
}
