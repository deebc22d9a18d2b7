// Stand-in for androidx.core's androidx.core.util.Supplier.
package util;

public interface ValueSupplier {
    Object get();
}
