package app.fenrerix.nativecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.fenrerix.app.MainActivity;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.util.List;

/**
 * One receiver class serves several registrations. The target's type must match kind, otherwise
 * onReceive throws ClassCastException.
 */
public final class PushReceiver extends BroadcastReceiver {
   // Selects what the receiver does with the target.
   public final int kind;
   public final Object target;

   public PushReceiver(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
      case 0:
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "intent");
         // Any other action is ignored.
         if (kotlin.jvm.internal.Intrinsics.areEqual(intent.getAction(), "app.fenrerix.app.NATIVE_CALL_ACTION_READY")) {
            MainActivity activity = (MainActivity) target;
            int requestCode = MainActivity.REQUEST_CODE;
            activity.dispatchPendingNotificationTap();
         }
         return;
      case 1:
         if ("close action".equals(intent.getAction())) {
            ((WebViewActivity) target).finish();
         }
         return;
      case 2:
         ((T0.x_2) target).a.execute(new M4.j0_2(5, this, context));
         return;
      default:
         a1.e_2 tracker = (a1.e_2) target;
         // The sticky broadcast replayed at registration is skipped, so only live changes update
         // the tracker.
         if (!this.isInitialStickyBroadcast()) {
            List current = tracker.a();
            tracker.b(a1.b_2.b(context, intent, tracker.j, tracker.i, current));
         }
         return;
      }
   }
}
