// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel (same class).
package channels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class ChannelInvoker extends MethodChannel {
    public ChannelInvoker(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }
}
