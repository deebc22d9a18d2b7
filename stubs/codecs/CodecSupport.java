// Stand-in for a container's codec support table of that muxer (ConfigFactory kind 11; not identified).
package codecs;

import java.util.Map;

public class CodecSupport {
    public final Map<?, ?> groups;

    public CodecSupport(Map<?, ?> groups) {
        this.groups = groups;
    }
}
