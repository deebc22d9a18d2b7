// Stand-in for kotlin.NoWhenBranchMatchedException, under the name the code throws.
package errors;

public final class DetachedException extends kotlin.NoWhenBranchMatchedException {
}
