// Stand-in for kotlin.NoWhenBranchMatchedException, under the name the code throws.
package A0;

public class f_2 extends kotlin.NoWhenBranchMatchedException {
    public f_2() {
    }

    public f_2(String message) {
        super(message);
    }
}
