/*
 * Claims a call action carried in the data string of the launching intent, and keeps the activity
 * open only while a claim succeeds. claimCallAction verifies the capability, checks it again with
 * the current time, matches the owner identity against the capability's device binding, then
 * records the claim in shared preferences under IncomingCallNotifier.stateLock. onCreate and
 * onNewIntent both call it and finish the task on failure. activeActivity points at the latest
 * created instance, and onDestroy clears it only if it still points at that instance.
 */
package app.fenrerix.app;

import app.camera.RunnableAction;

import app.fenrerix.nativecall.IncomingCallNotifier;
import app.fenrerix.nativecall.CallActionDispatcher;
import app.fenrerix.nativecall.CallActionProcessor;
import app.fenrerix.nativecall.HuaweiFallbackCapability;
import app.fenrerix.nativecall.CallCapabilityVerifier;
import app.fenrerix.nativecall.ClaimOutcome;
import app.fenrerix.nativecall.ClaimResult;
import app.fenrerix.nativecall.HuaweiFallbackIdentity;
import app.fenrerix.nativecall.NativeCallActionOwnerIdentity;
import app.fenrerix.nativecall.NativeCallActionKt;
import app.fenrerix.nativecall.NativeCallHelper;
import app.fenrerix.nativecall.PushTokenScheduler;
import app.fenrerix.nativecall.Rejected;
import app.fenrerix.nativecall.Valid;
import app.fenrerix.nativecall.VerifyResult;

import kotlin.ResultKt;

import kotlin.Pair;
import kotlin.Result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Base64;
import java.util.Locale;

public final class FenrerixHuaweiSystemCallActionActivity extends Activity {

  /**
   * Static, so every instance posts to the same main-thread handler.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Volatile weak reference to the latest created instance, so this holder never keeps a finished
   * activity alive.
   */
  public static volatile WeakReference<FenrerixHuaweiSystemCallActionActivity> activeActivity;

  /**
   * Call id of the last capability that passed the first verification; it stays "" until one does,
   * and is set even when the later checks reject the claim.
   */
  public String claimedId = "";

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activeActivity = new WeakReference(this);
    Intent intent = this.getIntent();
    String data = intent != null ? intent.getDataString() : null;

    if (this.claimCallAction(data)) {
      // Only a successful first claim posts RunnableAction(4, this) after 15000 ms (15 s); a claim
      // that arrives later through onNewIntent posts nothing.
      mainHandler.postDelayed(new RunnableAction(4, this), 15000L);
    } else {
      this.finishAndRemoveTask();
    }

  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stores the new intent so later getIntent calls see it instead of the launching one.
    this.setIntent(intent);

    if (!this.claimCallAction(intent.getDataString())) {
      this.finishAndRemoveTask();
    }
  }

  @Override
  public final void onDestroy() {
    // Compares by identity, so an older instance being destroyed cannot clear a reference that a
    // newer instance has set.
    WeakReference activeRef = activeActivity;
    FenrerixHuaweiSystemCallActionActivity current = activeRef != null
        ? (FenrerixHuaweiSystemCallActionActivity) activeRef.get()
        : null;
    if (current == this) {
      activeActivity = null;
    }

    super.onDestroy();
  }

  /**
   * Returns true only for the outcomes ACQUIRED and IDEMPOTENT; a rejection logs its reason or
   * decision and returns false.
   */
  public final boolean claimCallAction(String dataString) {
    Object verified;
    try {
      Base64.Decoder urlDecoder = CallCapabilityVerifier.urlDecoder;
      Context applicationContext = this.getApplicationContext();
      // This first pass uses 0L and 12, where the later check passes the current time and 8; only
      // this call sits inside the try.
      verified = (CallCapabilityVerifier.verifyCallCapability(dataString,
          NativeCallHelper.readHuaweiRegistrationState(applicationContext), 0L, 12));
    } catch (Throwable e) {
      // Exceptions from verification do not escape here. The caught throwable goes to ResultKt.createFailure, and
      // the result is checked below.
      verified = ResultKt.createFailure(e);
    }

    // Every exception thrown during the first pass ends up as the reason "malformed" in the
    // rejection log.
    if (verified instanceof Result.Failure) {
      verified = new Rejected("malformed");
    }

    VerifyResult verifyResult = (VerifyResult) verified;

    if (verifyResult instanceof Rejected) {
      Pair[] details = new Pair[1];
      String reason = ((Rejected) verifyResult).reason;
      details[0] = new Pair("reason", reason);
      PushTokenScheduler.logInfo("hms.call_action.rejected", details);
      return false;
    } else if (verifyResult instanceof Valid) {
      HuaweiFallbackCapability capability = ((Valid) verifyResult).capability;
      this.claimedId = capability.callId;
      kotlin.text.Regex tokenPattern = NativeCallActionKt.tokenPattern;
      Context applicationContext = this.getApplicationContext();
      long now = System.currentTimeMillis();
      Context appContext = applicationContext.getApplicationContext();
      ClaimOutcome claimOutcome;

      // Provider must equal "huawei" exactly, case included, and expiresAtMs must be strictly
      // later than now; for example expiresAtMs == now gives REJECTED.
      if ("huawei".equals(capability.provider) && capability.expiresAtMs > now) {
        HuaweiFallbackIdentity snapshot = NativeCallHelper.readHuaweiRegistrationState(appContext);
        Base64.Decoder urlDecoder = CallCapabilityVerifier.urlDecoder;
        // The capability token must verify again against this device's identity snapshot.
        if (!(CallCapabilityVerifier.verifyCallCapability(
            "fenrerix-huawei-call://cap/".concat(capability.encoded), snapshot, now, 8) instanceof Valid)) {
          claimOutcome = ClaimOutcome.REJECTED;
        } else {
          NativeCallActionOwnerIdentity identity = NativeCallHelper.readUserCredentials(appContext);
          // An incomplete identity or a digest mismatch gives REJECTED without reading or touching
          // the preferences.
          if (identity.isComplete()
              && NativeCallActionKt.constantTimeEquals(identity.ownerDigestToken(), capability.deviceBinding)) {
            CallActionProcessor processor = new CallActionProcessor(capability, identity, now, 0);
            Object processed;
            // The preferences are read and updated under IncomingCallNotifier.stateLock, so this
            // claim is serialised with the other claims on the same file.
            synchronized (IncomingCallNotifier.stateLock) {
              SharedPreferences preferences = appContext.getApplicationContext()
                  .getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
              processed = processor.invoke(preferences);
            }
            ClaimResult claimResult = (ClaimResult) processed;
            ClaimOutcome outcome = claimResult.outcome;
            // Dispatch and job scheduling run after the lock is released, and only for the two
            // outcomes that also make this method return true.
            if (outcome == ClaimOutcome.ACQUIRED || outcome == ClaimOutcome.IDEMPOTENT) {
              CallActionDispatcher.dispatchPendingActions(appContext);
              NativeCallHelper.scheduleNativeCallActionJob(appContext);
            }
            claimOutcome = claimResult.outcome;
          } else {
            claimOutcome = ClaimOutcome.REJECTED;
          }
        }
      } else {
        claimOutcome = ClaimOutcome.REJECTED;
      }

      Pair[] details = new Pair[1];
      String outcomeName = claimOutcome.name();
      Locale locale = Locale.ROOT;

      // Locale.ROOT keeps the lowercase form the same on every device locale, so ACQUIRED is
      // logged as "acquired".
      String decision = outcomeName.toLowerCase(locale);
      details[0] = new Pair("decision", decision);
      PushTokenScheduler.logInfo("hms.call_action.claimed", details);
      return claimOutcome == ClaimOutcome.ACQUIRED || claimOutcome == ClaimOutcome.IDEMPOTENT;
    } else {
      // A VerifyResult other than Rejected or Valid throws here, outside the try, so the exception
      // reaches the caller.
      throw new kotlin.NoWhenBranchMatchedException();
    }
  }
}
