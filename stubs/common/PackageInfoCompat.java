// Stand-in for the R8-outlined API 33 PackageManager.getPackageInfo(String, PackageInfoFlags) call.
package common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageInfoCompat {
    private PackageInfoCompat() {
    }

    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }

    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName,
            PackageManager.PackageInfoFlags flags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }
}
