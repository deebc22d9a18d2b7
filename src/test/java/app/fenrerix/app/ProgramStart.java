package app.fenrerix.app;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program on its host, as the README's start command does: Robolectric creates FenrerixApplication,
 * MainActivity goes through create, start and resume, and Dart's part is done once on the push channel.
 * Its name keeps it out of the test run; it prints what comes back and what the app sent to Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();

        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Dart -> huawei_push.getPushRuntimeState: "
            + dart.invokeMethod(activity.getHuaweiPushChannelName(), "getPushRuntimeState", null));
        System.out.println("App -> Dart:");
        for (DartExecutor.Sent sent : dart.sentToDart) {
            System.out.println("  " + sent);
        }
    }
}
