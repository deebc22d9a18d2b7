/*
 * A single BroadcastReceiver whose kind chooses one of four behaviours for its target. On the
 * native-call-ready action it has MainActivity dispatch a pending notification tap, and on a
 * "close action" intent it finishes a WebViewActivity. For kind 2 it passes the work on through
 * the NetworkTypeObserver's execute call, and otherwise it recomputes audio capabilities for an
 * AudioCapabilitiesReceiver. The target's type must match kind, because each case casts it.
 */
package app.fenrerix.nativecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver;

import app.fenrerix.app.MainActivity;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.util.List;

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
         // Any other action reaching this receiver is ignored.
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
         ((NetworkTypeObserver) target).a.execute(new M4.j0_2(5, this, context));
         return;
      default:
         AudioCapabilitiesReceiver tracker = (AudioCapabilitiesReceiver) target;
         // The sticky broadcast delivered at registration only repeats the current state, so
         // capabilities are recomputed for later changes alone.
         if (!this.isInitialStickyBroadcast()) {
            List current = tracker.a();
            tracker.onNewAudioCapabilities(AudioCapabilities.getCapabilitiesInternal(context, intent, tracker.audioAttributes, tracker.routedDevice, current));
         }
         return;
      }
   }
}
