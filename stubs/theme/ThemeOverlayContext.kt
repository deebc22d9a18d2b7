// Stand-in name for androidx.appcompat's androidx.appcompat.view.ContextThemeWrapper, as CallRequest.kt calls it.
package theme

typealias ThemeOverlayContext = androidx.appcompat.view.ContextThemeWrapper
