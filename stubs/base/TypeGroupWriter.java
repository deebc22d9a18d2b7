// Stand-in for the table writer of that muxer's support tables (ConfigFactory kind 11; not identified).
package base;

import java.util.List;
import java.util.Map;

public class TypeGroupWriter {
    public final int group;
    public final Map<Object, Object> target;

    @SuppressWarnings("unchecked")
    public TypeGroupWriter(int group, Map<?, ?> target, int flags) {
        this.group = group;
        this.target = (Map<Object, Object>) target;
    }

    /** Maps every type in the list to the profiles value. */
    public void put(List<?> types, Object profiles) {
        for (Object type : types) target.put(type, profiles);
    }
}
