// Stand-in for androidx core-backported-fixes' registry passed to ConfigFactory's unused kind-17 constructor.
package fixes;

public class FixRegistry {
}
