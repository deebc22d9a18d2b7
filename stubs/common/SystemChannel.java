// Stand-in for Flutter's io.flutter.embedding.engine.systemchannels.PlatformChannel (its method channel).
package common;

public class SystemChannel {
    public final Object methodChannel;

    public SystemChannel(Object methodChannel) {
        this.methodChannel = methodChannel;
    }
}
