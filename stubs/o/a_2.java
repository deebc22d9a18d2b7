// Stand-in for media3's DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier (media3-extractor): a = getConstructor,
// the constructor of an optional extension extractor, or null when the extension is not available.
package o;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public interface a_2 {
    Constructor a() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;
}
