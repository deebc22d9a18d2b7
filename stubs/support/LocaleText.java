// Stand-in for the R8-outlined hashCode steps of Kotlin data classes; same as app.fenrerix.nativecall.LocaleText.
package support;

public final class LocaleText extends app.fenrerix.nativecall.LocaleText {
    private LocaleText() {
    }
}
