// Stand-in for the default value of a merged library lazy (ConfigFactory else branch; not identified).
package defaults;

public class DefaultEntry {
}
