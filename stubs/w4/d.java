// Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity under the name MainActivity extends.
package w4;

public class d extends io.flutter.embedding.android.FlutterActivity {
}
