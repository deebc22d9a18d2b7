/*
 * Receives the broadcast and does nothing, because onReceive has an empty body.
 */
package app.fenrerix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FenrerixOwnerTestCallDriverReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
  }
}
