// Stand-in for an unidentified library token type (removed from its owner's registry by ResultCallback mode 4).
package s;

public class f_2 {
}
