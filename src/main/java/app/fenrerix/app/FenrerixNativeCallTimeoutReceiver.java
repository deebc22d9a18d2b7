/*
 * Picks an id from the intent extras and forwards a timeout for it. For example, call_event_id "
 * " with call_id " abc " sends "abc". When both extras are missing or blank, nothing is sent.
 */
package app.fenrerix.app;

import app.fenrerix.nativecall.NativeCallHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.text.StringsKt;

/**
 * Forwards a timeout for call_event_id, using call_id instead when StringsKt.isBlank accepts the trimmed event
 * id.
 */
public final class FenrerixNativeCallTimeoutReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    String eventId = intent.getStringExtra("call_event_id");
    String fallbackId = null;
    String trimmedEventId;
    String trimmedCallId;

    if (eventId != null) {
      trimmedEventId = StringsKt.trim(eventId).toString();
    } else {
      trimmedEventId = null;
    }

    if (trimmedEventId == null) {
      trimmedEventId = "";
    }

    eventId = trimmedEventId;
    // The value is already trimmed here, so this test is true exactly when the event id is empty.
    if (StringsKt.isBlank(eventId)) {
      String callId = intent.getStringExtra("call_id");

      if (callId != null) {
        trimmedCallId = StringsKt.trim(callId).toString();
      } else {
        trimmedCallId = null;
      }

      if (trimmedCallId != null) {
        fallbackId = trimmedCallId;
      }

      if (fallbackId == null) {
        fallbackId = "";
      }

      eventId = fallbackId;
    }

    // An empty result, from missing or whitespace-only extras, skips handleTimeout.
    if (eventId.length() > 0) {
      Context applicationContext = context.getApplicationContext();
      NativeCallHandler.handleTimeout(applicationContext, eventId);
    }

  }
}
