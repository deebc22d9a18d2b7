/*
 * Runnable that holds one of several deferred actions: an opcode picks the action and four untyped
 * slots carry its arguments, which run() casts back to the types that case expects. The actions
 * export a story video and report back on the main thread, time out a BLE command or a Huawei
 * token request, log and enforce notification presentation decisions, and finish a push-token
 * upload job. Others forward camera capture, image capture and method-channel result calls.
 * Callers must pair each opcode with arguments in the slots that case reads, or the casts throw
 * ClassCastException.
 */
package app.fenrerix.nativecall;

import android.app.job.JobParameters;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.camera2.internal.compat.CameraCaptureSessionCompat;
import androidx.camera.core.ImageCapture;

import app.fenrerix.app.MainActivity;
import app.fenrerix.app.FenrerixHuaweiMessagingService;
import app.fenrerix.app.FenrerixPushTokenUploadJobService;

import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

public final class DispatchTask implements Runnable {
    /**
     * Fixed at construction; 0 to 10 have their own cases, and every other value, including 11
     * from the result-error constructor, falls to the default branch.
     */
    public final int $opcode;
    /**
     * Slots are untyped and reused; what each holds depends on the opcode and on which constructor
     * filled it, since the constructors map parameters to slots in different orders.
     */
    public final Object argB;
    public final Object argC;
    public final Object argD;
    public final Object argE;

    /**
     * Builds a method-channel error report: opcode 11 reaches the default case, which calls
     * callback.error(code, message, details).
     */
    public DispatchTask(MethodChannel.Result callback, String code, String message, Object details) {
        this.$opcode = 11;
        this.argB = callback;
        this.argE = code;
        this.argC = message;
        this.argD = details;
    }

    /**
     * Builds the opcode 4 task, which enforces and logs a Huawei presentation decision for this
     * payload and provider.
     */
    public DispatchTask(PresentationDecision decision, Context context, Map payload, String provider) {
        this.$opcode = 4;
        this.argC = decision;
        this.argD = context;
        this.argB = payload;
        this.argE = provider;
    }

    /**
     * Generic form: first, second, third and fourth go to argC, argD, argE and argB, so a case
     * reading C, D, E, B gets them in parameter order.
     */
    public DispatchTask(Object first, Object second, Object third, Object fourth, int opcode) {
        this.$opcode = opcode;
        this.argC = first;
        this.argD = second;
        this.argE = third;
        this.argB = fourth;
    }

    /**
     * Parameters fill argC, argE, argD, argB in that order, which suits cases such as 7 and 8 that
     * read a String from argE.
     */
    public DispatchTask(Object first, String label, Object second, Object third, int opcode) {
        this.$opcode = opcode;
        this.argC = first;
        this.argE = label;
        this.argD = second;
        this.argB = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int opcode = this.$opcode;
        // Shared scratch value: case 4 turns it into whether the notification counts as presented,
        // case 5 into whether the job is rescheduled; other cases ignore it.
        boolean flag = true;
        Object argD = this.argD;
        Object argC = this.argC;
        Object argE = this.argE;
        Object argB = this.argB;
        // The opcode selects which deferred action this task performs.
        switch (opcode) {
            case 0:
                MainActivity mainActivity = (MainActivity) argC;
                List list = (List) argD;
                String audioPath = (String) argE;
                MethodChannel.Result callback = (MethodChannel.Result) argB;
                int zero = MainActivity.ZERO;
                try {
                    // The export runs on whatever thread executes this task, while success or
                    // failure is always posted to the main looper before reaching the callback.
                    mainActivity.exportStoryVideo(audioPath, list);
                    new Handler(Looper.getMainLooper()).post(new ResultSuccessRunnable(callback, audioPath, 0));
                    return;
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(new ResultErrorRunnable(callback, 0));
                    return;
                }
            case 1:
                MainActivity.failBleConnection((kotlin.jvm.internal.Ref.BooleanRef) argC, (Handler) argD, (kotlin.jvm.internal.Ref.ObjectRef) argE, (MethodChannel.Result) argB, "BLE_TIMEOUT", "BLE command timed out");
                return;
            case 2:
                AtomicBoolean callbackCompleted = (AtomicBoolean) argC;
                Context context = (Context) argD;
                String senderId = (String) argE;
                MethodChannel.Result tokenResult = (MethodChannel.Result) argB;
                // compareAndSet lets only one completer flip the flag; if it is already true, the
                // request was completed elsewhere and this timeout does nothing.
                if (callbackCompleted.compareAndSet(false, true)) {
                    // Records timeout state, error code, error class and timestamps in Flutter's
                    // preferences file; take caps each source string at 40 characters, and
                    // explicit_getToken has 17, so it is stored whole.
                    context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putString("flutter.huawei_token_request_state", "timeout").putString("flutter.huawei_token_callback_state", "timeout").putInt("flutter.huawei_token_callback_timeout_at", ActionSupport.currentEpochSeconds()).putInt("flutter.huawei_token_request_error_at", ActionSupport.currentEpochSeconds()).putString("flutter.huawei_token_request_error_code", "TOKEN_CALLBACK_TIMEOUT").putString("flutter.huawei_token_request_error_class", "HmsTokenCallbackTimeout").putString("flutter.huawei_token_callback_error_code", "TOKEN_CALLBACK_TIMEOUT").putString("flutter.huawei_token_callback_error_class", "HmsTokenCallbackTimeout").putString("flutter.huawei_token_request_source", kotlin.text.StringsKt.take("explicit_getToken", 40)).putString("flutter.huawei_token_callback_source", kotlin.text.StringsKt.take("explicit_getToken", 40)).putBoolean("flutter.huawei_token_callback_late", false).apply();
                    ActionSupport.recordLastError(context, "huawei", "TOKEN_CALLBACK_TIMEOUT");
                    kotlin.Pair[] timeoutFields = {new kotlin.Pair("timeoutSeconds", 15), new kotlin.Pair("source", "explicit_getToken")};
                    PushTokenScheduler.logWarning("hms.token_request.timeout", timeoutFields);
                    // An empty string is skipped; any non-empty value goes to
                    // PushTokenStore.storeToken before the error is returned.
                    if (senderId.length() > 0) {
                        PushTokenStore.storeToken(context, senderId);
                    }
                    tokenResult.error("TOKEN_CALLBACK_TIMEOUT", "Huawei token callback timed out.", kotlin.collections.MapsKt.mapOf(new kotlin.Pair("errorCode", "TOKEN_CALLBACK_TIMEOUT"), new kotlin.Pair("errorClass", "HmsTokenCallbackTimeout")));
                    return;
                }
                return;
            case 3:
                Map payload = (Map) argC;
                RuntimeSnapshot runtimeSnapshot = (RuntimeSnapshot) argD;
                String suppressionReason = (String) argE;
                Context shownContext = (Context) argB;
                int huaweiServiceState = FenrerixHuaweiMessagingService.INITIAL_VALUE;
                // Logs the payload as suppressed, with the shown flag taken from
                // ActionSupport.isNotificationShown for that payload.
                IncomingCallNotifier.logDecision(payload, "huawei", new FenrerixNotificationPresentationResult(runtimeSnapshot, true, suppressionReason, ActionSupport.isNotificationShown(shownContext, payload)));
                return;
            case 4:
                PresentationDecision decision = (PresentationDecision) argC;
                Context decisionContext = (Context) argD;
                Map decisionPayload = (Map) argB;
                String provider = (String) argE;
                int huaweiState = FenrerixHuaweiMessagingService.INITIAL_VALUE;
                boolean suppressed = decision.suppressionDecision;
                // flag stays true only when the decision is not suppressed and isNotificationShown
                // confirms the payload; a suppressed decision skips that check.
                if (!suppressed) {
                    Intrinsics.checkNotNull(decisionContext);
                    if (!ActionSupport.isNotificationShown(decisionContext, decisionPayload)) {
                        flag = false;
                    }
                } else {
                    flag = false;
                }
                if (flag) {
                    Intrinsics.checkNotNull(decisionContext);
                    // A shown notification that gets no presentation claim (null result) is
                    // cancelled. For example, not suppressed, shown and claim null gives a cancel,
                    // yet the log still records presented as true.
                    if (ActionSupport.acquirePresentationClaim(decisionContext, provider, decisionPayload) == null) {
                        ActionSupport.cancelIncomingNotifications(decisionContext, decisionPayload);
                    }
                }
                IncomingCallNotifier.logDecision(decisionPayload, "huawei", new FenrerixNotificationPresentationResult(decision.snapshot, suppressed, decision.suppressionReason, flag));
                return;
            case 5:
                FenrerixPushTokenUploadJobService service = (FenrerixPushTokenUploadJobService) argC;
                String uploadProvider = (String) argE;
                JobExecution pendingJob = (JobExecution) argD;
                JobParameters parameters = (JobParameters) argB;
                int uploadJobId = FenrerixPushTokenUploadJobService.jobId;
                // Starts as RETRY, so an exception from the upload still ends in a rescheduled
                // job.
                PushUploadOutcome outcome = PushUploadOutcome.RETRY;
                try {
                    Set presentedEventTypes = PushReceiptManager.presentedEventTypes;
                    Context applicationContext = service.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    outcome = PushReceiptManager.uploadPushToken(applicationContext, uploadProvider);
                } catch (Exception exception) {
                    // Only Huawei uploads record the worker error through
                    // recordHuaweiUploadResult; every provider gets the warning log.
                    if (uploadProvider.equals("huawei")) {
                        Context errorContext = service.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(errorContext, "getApplicationContext(...)");
                        ActionSupport.recordHuaweiUploadResult(errorContext, null, "worker_error", exception.getClass().getSimpleName(), false);
                    }
                    kotlin.Pair[] workerErrorFields = {new kotlin.Pair("provider", uploadProvider), new kotlin.Pair("errorClass", exception.getClass().getSimpleName())};
                    PushTokenScheduler.logWarning("push.token_upload.worker_error", workerErrorFields);
                }
                // Finishes the job only if it was not cancelled and the two-argument remove
                // succeeds, which needs the job id to still map to this same JobExecution;
                // otherwise jobFinished is not called here.
                if (!pendingJob.cancelled.get() && service.pendingJobs.remove(Integer.valueOf(parameters.getJobId()), pendingJob)) {
                    // Reschedule is requested only for RETRY or WAITING_FOR_LOGIN; any other
                    // outcome finishes without retry.
                    if (outcome != PushUploadOutcome.RETRY && outcome != PushUploadOutcome.WAITING_FOR_LOGIN) {
                        flag = false;
                    }
                    service.jobFinished(parameters, flag);
                    return;
                }
                return;
            case 6:
                ((ImageCapture) argC).takePicture((ImageCapture.OutputFileOptions) argD, (Executor) argE, (ImageCapture.OnImageSavedCallback) argB);
                return;
            case 7:
                // Passes argC as the receiver, then argE, argD and the raw argB to
                // AnyThreadResult.a.
                AnyThreadResult.a((AnyThreadResult) argC, (String) argE, (String) argD, argB);
                return;
            case 8:
                AnyThreadSink.b((AnyThreadSink) argC, (String) argE, (String) argD, argB);
                return;
            // Hands a completed capture to the wrapped callback, with the session, request and
            // result taken from argD, argE and argB; case 10 does the same for failures.
            case 9:
                ((CameraCaptureSessionCompat.CaptureCallbackExecutorWrapper) ((M.p) argC)).mWrappedCallback.onCaptureCompleted((CameraCaptureSession) argD, (CaptureRequest) argE, (TotalCaptureResult) argB);
                return;
            case 10:
                ((CameraCaptureSessionCompat.CaptureCallbackExecutorWrapper) ((M.p) argC)).mWrappedCallback.onCaptureFailed((CameraCaptureSession) argD, (CaptureRequest) argE, (CaptureFailure) argB);
                return;
            // Reached by opcode 11 and any unlisted opcode: reports an error on the callback in
            // argB, with the code from argE, the message from argC and the details from argD.
            default:
                ((MethodChannel.Result) argB).error((String) argE, (String) argC, argD);
                return;
        }
    }
}
