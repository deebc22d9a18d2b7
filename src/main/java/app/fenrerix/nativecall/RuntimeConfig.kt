package app.fenrerix.nativecall

import io.flutter.plugin.common.MethodChannel

// The runtime-config method channel, kept for the process; MainActivity detaches its handler in onDestroy.
var runtimeConfig: MethodChannel? = null
