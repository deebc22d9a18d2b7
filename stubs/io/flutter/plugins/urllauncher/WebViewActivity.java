// Stand-in for url_launcher_android's io.flutter.plugins.urllauncher.WebViewActivity (its "close action" receiver finishes it).
package io.flutter.plugins.urllauncher;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
