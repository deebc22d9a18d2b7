/*
 * Bundles many short jobs into one Runnable whose run() switches on an integer code and casts the
 * two stored objects to the types that branch expects. Callers pick the code at construction, and
 * some branches chain to another instance with a different code: case 0 posts case 1 on the main
 * looper, and cases 16 and 17 hand off to 20 and 19 on a capture request's callback executor. The
 * branches cover Flutter method-channel replies, native call action journals and job services,
 * audio routing, and camera pipeline, capture, surface and observable bookkeeping. Apart from the
 * three final fields nothing is stored, so each instance performs one fixed job.
 */
package app.fenrerix.nativecall;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.fenrerix.app.MainActivity;
import app.fenrerix.app.FenrerixHuaweiSystemCallActionActivity;
import app.fenrerix.app.FenrerixNativeCallActionJobService;
import app.fenrerix.app.FenrerixNativeCallTimeoutBackupJobService;

import camera.CameraRuntime;
import camera.CameraSupport;
import camera.CameraThreadExecutor;
import camera.CaptureFailure;
import camera.CapturedImage;
import camera.OutputRequest;
import camera.ResourceHandle;
import camera.StateObserver;
import camera.StateUpdate;
import camera.SurfaceKey;
import cameraext.CaptureListener;
import cameraext.SurfaceRegistry;
import cameraimpl.CameraControlHost;
import cameraimpl.CameraHandle;
import cameraimpl.CameraNode;
import cameraimpl.CameraRegistry;
import cameraimpl.ConstantSource;
import cameraimpl.ControlRequest;
import cameraimpl.DeferredSurface;
import cameraimpl.ResultSink;
import cameraimpl.ValueObserver;
import cameraimpl.ValueResult;
import capture.CallbackTask;
import capture.CaptureQueue;
import capture.CaptureRequest;
import capture.PendingCapture;
import capture.RequestCallbacks;
import kotlin.Result;
import kotlin.Lazy;
import kotlin.ResultKt;
import futures.Completer;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;
import app.download.FastMediaTransferPlugin;
import mediastore.MediaSaver;
import mediastore.SaveTarget;
import observables.LiveObservable;
import output.SavedOutput;
import pipe.PipePresenceSource;
import preconditions.Checks;
import presence.PresenceMonitor;
import preview.PreviewRequest;
import release.Releasable;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import session.CameraSession;
import kotlin.text.StringsKt;

import io.flutter.plugin.common.MethodChannel;
import tracking.PresenceTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

// Runs one of several small tasks; attemptLimit selects which one.
public final class DispatchRunnable implements Runnable {
    /**
     * First operand. Its type depends on the code: a Context in cases 2 and 3, a job service in 4
     * and 6, the PushFailureException in case 1, and the callback in case 8, where argument holds
     * the plugin.
     */
    public final Object target;
    public final Object argument;
    /**
     * Used only as the switch selector in run(). Values 0 to 28 pick a branch, and any other value
     * falls to the default branch, which treats target as a Map.Entry.
     */
    public final int attemptLimit;

    /**
     * Stores result into argument and ack into target, the reverse of the parameter order, and
     * does not read marker. Case 0 builds DispatchRunnable(resultCallback, e, 1, false), so
     * argument becomes the MethodChannel.Result and target the exception, which is what case 1
     * reads.
     */
    public DispatchRunnable(Object result, Object ack, int attemptLimit, boolean marker) {
        this.attemptLimit = attemptLimit;
        this.argument = result;
        this.target = ack;
    }


    /**
     * Keeps the parameters in order. Cases 16 and 17 use it to chain to codes 20 and 19 with the
     * capture request as target.
     */
    public DispatchRunnable(int attemptLimit, Object target, Object argument) {
        this.attemptLimit = attemptLimit;
        this.target = target;
        this.argument = argument;
    }
    
    /**
     * Case 10: target is a CameraRuntime and argument a Completer. Tears down the presence
     * monitor, shuts down the camera executor and quits the handler thread, then completes the
     * completer with null. The completer is completed whether or not the monitor teardown ran, but
     * an exception thrown earlier in the method skips it.
     */
    private final void releaseCameraPipe() {
        CameraRuntime runtime = (CameraRuntime) this.target;
        Completer completer = (Completer) this.argument;
        PresenceMonitor monitor = runtime.presenceMonitor;
        // getAndSet returns the previous value, so only the first caller sees false and runs the
        // monitor teardown. Later calls go straight to the thread shutdown.
        if (!((AtomicBoolean) monitor.stopped).getAndSet(true)) {
            PresenceTracker tracker = (PresenceTracker) monitor.tracker;
            tracker.getClass();
            // The active flag is cleared before taking the lock. Under the lock, current, count
            // and entries are reset together, so code holding the same lock never sees a
            // half-cleared tracker.
            tracker.active = false;
            synchronized (tracker.lock) {
                tracker.current = null;
                tracker.count = 0;
                tracker.entries.clear();
            }
            PipePresenceSource source = (PipePresenceSource) monitor.source;
            source.getClass();
            Log.i("PipePresenceSrc", "Stopping camera ID flow collection.");
            // The log line is always written, but the job is cancelled and cleared only when
            // collection was running; compareAndSet also keeps two concurrent callers from both
            // doing it.
            if (((AtomicBoolean) source.collecting).compareAndSet(true, false)) {
                Job collectionJob = (Job) source.collectionJob;
                if (collectionJob != null) {
                    collectionJob.cancel(null);
                }
                source.collectionJob = null;
            }
            // Checking isInitialized first avoids creating the session only to close it.
            if (((Lazy) monitor.sessionLazy).isInitialized()) {
                CameraSession session = (CameraSession) ((Lazy) monitor.sessionLazy).getValue();
                synchronized (session.lock) {
                    // A second close under the lock throws IllegalStateException. closed is set
                    // only after release() returns, so a failing release leaves the session open.
                    if (session.closed) {
                        throw new IllegalStateException("Check failed.");
                    }
                    ((Releasable) session.owner.releaseRef.get()).release();
                    session.closed = true;
                }
            }
        }
        // The executor is shut down only when it is a CameraThreadExecutor. That happens under its
        // lock, and the isShutdown check skips a repeated shutdown. The handler thread is quit
        // afterwards.
        if (runtime.handlerThread != null) {
            Executor executor = runtime.executor;
            if (executor instanceof CameraThreadExecutor) {
                CameraThreadExecutor threadExecutor = (CameraThreadExecutor) executor;
                Object obj = threadExecutor.lock;
                synchronized (obj) {
                    if (!threadExecutor.delegate.isShutdown()) {
                        threadExecutor.delegate.shutdown();
                    }
                }
            }
            runtime.handlerThread.quit();
        }
        completer.set(null);
    }
    
    /**
     * Case 26: blocks the calling thread on terminationFuture.get(). On normal completion it
     * decrements the shared used count and logs both counters. On any exception it logs a warning
     * that includes argument as the stack trace text, then throws IllegalArgumentException
     * carrying the closed flag and use count read under the surface lock, with the original
     * exception as its cause.
     */
    private final void handleSurfaceTermination() {
        DeferredSurface surface = (DeferredSurface) this.target;
        String str = (String) this.argument;
        try {
            surface.terminationFuture.get();
            surface.logCounts(DeferredSurface.usedCount.decrementAndGet(), DeferredSurface.totalCount.get(), "Surface terminated");
        } catch (Exception e) {
            CameraSupport.warn("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + str);
            synchronized (surface.lock) {
                Boolean closed = surface.closed;
                int useCount = surface.useCount;
                String message = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", new Object[]{surface, closed, useCount});
                throw new IllegalArgumentException(message, e);
            }
        }
    }
    
    @Override
    public void run() {
        switch (this.attemptLimit) {
        case 0:
        {
            // Case 0: target is the action and argument the Flutter result. The action runs on the
            // current thread, and every reply is posted to the main looper so the channel result
            // is answered on the main thread. A PushFailureException goes to case 1, an
            // OutOfMemoryError to ResultErrorRunnable code 1, and any other Exception to code 2.
            // Errors other than OutOfMemoryError are not caught.
            kotlin.jvm.functions.Function0 actionCallback = (kotlin.jvm.functions.Function0) this.target;
            MethodChannel.Result resultCallback = (MethodChannel.Result) this.argument;
            int i = MainActivity.ZERO;
            try {
                if (false) {
                    throw (PushFailureException) null;
                }
                Object result = actionCallback.invoke();
                new Handler(Looper.getMainLooper()).post(new ResultSuccessRunnable(resultCallback, result, 1));
            } catch (PushFailureException e) {
                // Uses the four-argument constructor, so the new instance's target is the
                // exception and its argument is the result callback.
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable(resultCallback, e, 1, false));
            } catch (OutOfMemoryError outOfMemory) {
                new Handler(Looper.getMainLooper()).post(new ResultErrorRunnable(resultCallback, 1));
            } catch (Exception failure) {
                new Handler(Looper.getMainLooper()).post(new ResultErrorRunnable(resultCallback, 2));
            }
            break;
        }
        case 1:
        {
            MethodChannel.Result resultCallback2 = (MethodChannel.Result) this.argument;
            PushFailureException pushFailureException = (PushFailureException) this.target;
            int i2 = MainActivity.ZERO;
            // Case 1: the error code sent to Flutter is the exception's provider field and the
            // message is its message, with no details object.
            resultCallback2.error(pushFailureException.provider, pushFailureException.getMessage(), null);
            break;
        }
        case 2:
        {
            // Case 2: target is a Context and argument a stored action journal. It finds the call
            // record for the journal's event, stops its presentation, emits the action with an
            // "_unconfirmed" suffix, and posts a finisher for the call. It then rewrites the
            // journal if reconciliation is exhausted. For example, action "answer" produces the
            // event "answer_unconfirmed".
            Context context = (Context) this.target;
            NativeCallActionJournal nativeCallActionJournal = (NativeCallActionJournal) this.argument;
            int i3 = NativeCallHandler.NONE;
            String str = nativeCallActionJournal.callEventId;
            String str2 = nativeCallActionJournal.action;
            Intrinsics.checkNotNullParameter(str, "identifier");
            Intrinsics.checkNotNullParameter(str2, "action");
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNull(applicationContext);
            Object obj = IncomingCallNotifier.stateLock;
            NativeCallRecord nativeCallRecord;
            // The preferences read runs under IncomingCallNotifier.stateLock, the same lock held
            // for the journal rewrite below. The event identifier is passed as both lookup keys.
            synchronized (obj) {
                SharedPreferences sharedPreferences = applicationContext.getApplicationContext().getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "preferences(...)");
                nativeCallRecord = IncomingCallNotifier.findCallStateInPrefs(sharedPreferences, str, str);
            }
            if (nativeCallRecord != null) {
                NativeCallHandler.stopPresentation(applicationContext, nativeCallRecord.callId, nativeCallRecord.toEventMap());
                CallEventStreamHandler callEventStreamHandler = CallEventStreamHandler.INSTANCE;
                CallEventStreamHandler.sendEvent(nativeCallRecord, str2.concat("_unconfirmed"));
                String str3 = nativeCallRecord.callId;
                Intrinsics.checkNotNullParameter(str3, "callId");
                String string = StringsKt.trim(str3).toString();
                // The call id is trimmed first, so a blank or whitespace-only id skips the
                // finisher post. Stopping the presentation and sending the event have already
                // happened at this point.
                if (string.length() != 0) {
                    FenrerixHuaweiSystemCallActionActivity.mainHandler.post(new CallActionFinisher(string, 1));
                }
            }
            // The journal is re-read from preferences under the key derived from actionRequestId,
            // rather than trusting the in-memory copy passed in.
            String journalId = nativeCallActionJournal.actionRequestId;
            boolean stateCommitted = false;
            synchronized (obj) {
                SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(preferences, "preferences(...)");
                NativeCallActionJournal storedJournal = NativeCallActionKt.decode(preferences.getString(NativeCallActionKt.keyFor(journalId), null));
                // Only a stored journal in phase RECONCILIATION_EXHAUSTED is rewritten. A missing
                // journal, any other phase or a failed write leaves stateCommitted false.
                if (storedJournal != null && storedJournal.phase == CallPhase.RECONCILIATION_EXHAUSTED) {
                    // commit() writes synchronously and returns whether the write succeeded. That
                    // result decides the branch below.
                    stateCommitted = preferences.edit()
                            .putString(NativeCallActionKt.keyFor(journalId),
                            NativeCallActionKt.encode(NativeCallActionJournal.copy(storedJournal, null, 0, 0L, null, null, 2097151)).toString()).commit();
                }
            }
            // After a committed rewrite, callbacks matching the event and call ids are completed
            // and pending actions are dispatched. Otherwise a CallActionTask(context, 2) is posted
            // on the dispatcher handler after 1000 ms.
            if (stateCommitted) {
                Object obj2 = CallActionDispatcher.lock;
                CallActionDispatcher.completeMatchingCallbacks(nativeCallActionJournal.callEventId, nativeCallActionJournal.callId);
                CallActionDispatcher.dispatchPending(context);
            } else {
                CallActionDispatcher.handler.postDelayed(new CallActionTask(context, 2), 1000L);
            }
            break;
        }
        case 3:
        {
            // Case 3: throws if the context is null, otherwise passes the record's callEventId to
            // the timeout handler.
            Context context2 = (Context) this.target;
            NativeCallRecord nativeCallRecord2 = (NativeCallRecord) this.argument;
            int i4 = NativeCallHandler.NONE;
            Intrinsics.checkNotNull(context2);
            NativeCallHandler.handleTimeout(context2, nativeCallRecord2.callEventId);
            break;
        }
        case 4:
        {
            // Case 4: the job first dispatches pending call actions, then checks for due
            // reconciliation. Each step's Throwable is wrapped into a failure value and dropped,
            // so one step failing does not stop the next.
            FenrerixNativeCallActionJobService fenrerixNativeCallActionJobService = (FenrerixNativeCallActionJobService) this.target;
            JobParameters jobParameters = (JobParameters) this.argument;
            int i5 = FenrerixNativeCallActionJobService.jobId;
            try {
                Object obj5 = CallActionDispatcher.lock;
                Context applicationContext2 = fenrerixNativeCallActionJobService.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
                CallActionDispatcher.dispatchPending(applicationContext2);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            Object objReportFailure = Boolean.FALSE;
            try {
                Context applicationContext3 = fenrerixNativeCallActionJobService.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext3, "getApplicationContext(...)");
                objReportFailure = Boolean.valueOf(NativeCallActionKt.reconcileDue(System.currentTimeMillis(), applicationContext3) != null);
            } catch (Throwable th2) {
                objReportFailure = ResultKt.createFailure(th2);
            }
            // The reschedule flag is true only when reconcileDue returns non-null without
            // throwing. If it throws, the value is a failure and gives false; if it returns null,
            // the flag is also false.
            boolean zBooleanValue = ((Boolean) (objReportFailure instanceof Result.Failure ? Boolean.FALSE : objReportFailure)).booleanValue();
            try {
                // The second argument of jobFinished asks the system to reschedule the job. A
                // failure here is also swallowed.
                fenrerixNativeCallActionJobService.jobFinished(jobParameters, zBooleanValue);
            } catch (Throwable th3) {
                ResultKt.createFailure(th3);
            }
            break;
        }
        case 5:
        {
            // Case 5: target holds the queued audio-route operation. Under AudioRouteManager.lock
            // the route is applied only if that operation is still the pending one and the manager
            // is not busy; the pending slot is cleared first. If a newer operation has replaced
            // it, nothing happens. A null element throws UninitializedPropertyAccessException for
            // "operation".
            Ref.ObjectRef cameraHolder = (Ref.ObjectRef) this.target;
            Context context3 = (Context) this.argument;
            synchronized (AudioRouteManager.lock) {
                Runnable runnable = AudioRouteManager.pendingOperation;
                Runnable runnable2 = (Runnable) cameraHolder.element;
                if (runnable2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("operation");
                    throw null;
                }
                if (runnable == runnable2 && !AudioRouteManager.busy) {
                    AudioRouteManager.pendingOperation = null;
                    AudioRouteManager.apply(context3);
                }
            }
            break;
        }
        case 6:
        {
            // Case 6: logs that the backup job fired and tries to recover the active call. It then
            // finishes the job with reschedule false. Failures in either step are wrapped and
            // dropped.
            FenrerixNativeCallTimeoutBackupJobService fenrerixNativeCallTimeoutBackupJobService = (FenrerixNativeCallTimeoutBackupJobService) this.target;
            JobParameters jobParameters2 = (JobParameters) this.argument;
            int i6 = FenrerixNativeCallTimeoutBackupJobService.jobId;
            PushTokenScheduler.logInfo("native_call.backup_job.fired");
            try {
                Context applicationContext4 = fenrerixNativeCallTimeoutBackupJobService.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext4, "getApplicationContext(...)");
                NativeCallHelper.recoverActiveCall(applicationContext4);
            } catch (Throwable th4) {
                ResultKt.createFailure(th4);
            }
            try {
                fenrerixNativeCallTimeoutBackupJobService.jobFinished(jobParameters2, false);
            } catch (Throwable th5) {
                ResultKt.createFailure(th5);
            }
            break;
        }
        case 7:
        {
            // Case 7: cancels both coroutine scopes held in the refs. Each element must be a
            // non-null CoroutineScope.
            Ref.ObjectRef cameraHolder2 = (Ref.ObjectRef) this.target;
            Ref.ObjectRef cameraHolder3 = (Ref.ObjectRef) this.argument;
            CoroutineScopeKt.cancel((CoroutineScope) cameraHolder2.element, null);
            CoroutineScopeKt.cancel((CoroutineScope) cameraHolder3.element, null);
            break;
        }
        case 8:
        {
            // Case 8: argument is the plugin and target the callback. The callback is skipped once
            // the plugin's disposed flag is set.
            FastMediaTransferPlugin fastMediaTransferPlugin = (FastMediaTransferPlugin) this.argument;
            kotlin.jvm.functions.Function0 actionCallback2 = (kotlin.jvm.functions.Function0) this.target;
            if (!fastMediaTransferPlugin.disposed.get()) {
                actionCallback2.invoke();
            }
            break;
        }
        case 9:
        {
            // Case 9: getClass() acts as a null check and throws NullPointerException if the
            // request is null, before the sink receives it.
            PreviewRequest previewRequest = (PreviewRequest) this.target;
            ResultSink resultSink = (ResultSink) this.argument;
            previewRequest.getClass();
            resultSink.accept(previewRequest);
            break;
        }
        case 10:
        {
            releaseCameraPipe();
            break;
        }
        case 11:
        {
            // Case 11: the first handle is always released and must be non-null. The second is
            // optional.
            ResourceHandle resourceHandle = (ResourceHandle) this.target;
            ResourceHandle otherHandle = (ResourceHandle) this.argument;
            resourceHandle.release();
            if (otherHandle != null) {
                otherHandle.release();
            }
            break;
        }
        case 12:
        {
            // Case 12: same pattern as case 9, for an output request. A null request throws before
            // the sink is called.
            OutputRequest outputRequest = (OutputRequest) this.target;
            ResultSink resultSink2 = (ResultSink) this.argument;
            outputRequest.getClass();
            resultSink2.accept(outputRequest);
            break;
        }
        // Case 13: forwards the state update to the observer on the current thread.
        case 13:
        {
            ((StateObserver) this.target).update((StateUpdate) this.argument);
            break;
        }
        case 14:
        {
            // Case 14: must run on the main thread. Unless the pending capture was aborted, the
            // postview bitmap goes to the request's callback executor as CallbackTask kind 0.
            RequestCallbacks callbacks = (RequestCallbacks) this.target;
            Bitmap bitmap = (Bitmap) this.argument;
            CameraSupport.debug("ProcessingRequest", "onPostviewBitmapAvailable: request ID = " + callbacks.requestId);
            PendingCapture pending = callbacks.pending;
            CameraSupport.checkMainThread();
            if (!pending.aborted) {
                CaptureRequest request = pending.request;
                request.callbackExecutor.execute(new CallbackTask(request, bitmap, 0));
            }
            break;
        }
        case 15:
        {
            RequestCallbacks callbacks2 = (RequestCallbacks) this.target;
            // Case 15: an aborted capture closes the image so it is not held. Otherwise the
            // capture future must already be done, the capture is marked completed, and the image
            // is forwarded as CallbackTask kind 2.
            CapturedImage capturedImage = (CapturedImage) this.argument;
            CameraSupport.debug("ProcessingRequest", "onFinalResult(ImageProxy): request ID = " + callbacks2.requestId);
            PendingCapture pending2 = callbacks2.pending;
            CameraSupport.checkMainThread();
            if (pending2.aborted) {
                capturedImage.close();
            } else {
                Checks.checkState("onImageCaptured() must be called before onFinalResult()", pending2.captureFuture.isDone());
                pending2.markCompleted();
                CaptureRequest request2 = pending2.request;
                request2.callbackExecutor.execute(new CallbackTask(request2, capturedImage, 2));
            }
            break;
        }
        case 16:
        {
            RequestCallbacks callbacks3 = (RequestCallbacks) this.target;
            // Case 16: same checks as case 15, but the saved output is forwarded on the callback
            // executor through case 20.
            SavedOutput savedOutput = (SavedOutput) this.argument;
            CameraSupport.debug("ProcessingRequest", "onFinalResult(OutputFileResults): request ID = " + callbacks3.requestId);
            PendingCapture pending3 = callbacks3.pending;
            CameraSupport.checkMainThread();
            if (!pending3.aborted) {
                Checks.checkState("onImageCaptured() must be called before onFinalResult()", pending3.captureFuture.isDone());
                pending3.markCompleted();
                CaptureRequest request3 = pending3.request;
                request3.callbackExecutor.execute(new DispatchRunnable(20, request3, savedOutput));
            }
            break;
        }
        case 17:
        {
            RequestCallbacks callbacks4 = (RequestCallbacks) this.target;
            // Case 17: logs the failure with its request id. Unless aborted, it applies the same
            // state check and completion as case 15, then delivers the failure through case 19 on
            // the callback executor.
            CaptureFailure captureFailure = (CaptureFailure) this.argument;
            CameraSupport.error("ProcessingRequest", "onProcessFailure: request ID = " + callbacks4.requestId, captureFailure);
            PendingCapture pending4 = callbacks4.pending;
            CameraSupport.checkMainThread();
            if (!pending4.aborted) {
                Checks.checkState("onImageCaptured() must be called before onFinalResult()", pending4.captureFuture.isDone());
                pending4.markCompleted();
                CameraSupport.checkMainThread();
                CaptureRequest request4 = pending4.request;
                request4.callbackExecutor.execute(new DispatchRunnable(19, request4, captureFailure));
            }
            break;
        }
        case 18:
        {
            // Case 18: drops the pending capture from the queue's in-flight collection.
            CaptureQueue captureQueue = (CaptureQueue) this.target;
            PendingCapture pending5 = (PendingCapture) this.argument;
            captureQueue.inFlight.remove(pending5);
            break;
        }
        case 19:
        {
            // Case 19: a request with no listener throws IllegalStateException instead of
            // delivering the failure.
            CaptureRequest request5 = (CaptureRequest) this.target;
            CaptureFailure captureFailure2 = (CaptureFailure) this.argument;
            CaptureListener captureListener = request5.listener;
            if (captureListener != null) {
                captureListener.onFailure(captureFailure2);
            } else {
                throw new IllegalStateException("One and only one callback is allowed.");
            }
            break;
        }
        case 20:
        {
            // Case 20: both the listener and the saved output must be non-null. The file is then
            // saved from the listener's output file absolute path to its save target.
            CaptureRequest request6 = (CaptureRequest) this.target;
            SavedOutput savedOutput2 = (SavedOutput) this.argument;
            CaptureListener captureListener2 = request6.listener;
            Objects.requireNonNull(captureListener2);
            Objects.requireNonNull(savedOutput2);
            MediaSaver.save(((File) captureListener2.outputFile).getAbsolutePath(), (SaveTarget) captureListener2.saveTarget);
            break;
        }
        case 21:
        {
            // Case 21: must run on the main thread. For each key in the set, it removes every
            // attachment whose id equals that key's id. Matches are collected first and removed
            // afterwards, because removing from the map while iterating its key set would throw
            // ConcurrentModificationException. For example, attachments with ids A, A and B and a
            // set containing A leave only B.
            CameraHandle cameraHandle = (CameraHandle) this.target;
            Set set = (Set) this.argument;
            SurfaceRegistry surfaceRegistry = cameraHandle.registry;
            CameraSupport.checkMainThread();
            synchronized (surfaceRegistry.lock) {
                for (SurfaceKey surfaceKey : (Set<SurfaceKey>) set) {
                    ArrayList arrayList = new ArrayList();
                    for (Object obj6 : ((HashMap) surfaceRegistry.attachments).keySet()) {
                        if (((SurfaceKey) obj6).id.equals(surfaceKey.id)) {
                            arrayList.add(obj6);
                        }
                    }
                    for (Object obj7 : arrayList) {
                        SurfaceKey matchingKey = (SurfaceKey) obj7;
                        ((HashMap) surfaceRegistry.attachments).remove(matchingKey);
                    }
                }
            }
            break;
        }
        case 22:
        {
            // Case 22: detaches the observer from the camera's state LiveData. LiveData requires
            // removeObserver to be called on the main thread.
            CameraNode cameraNode = (CameraNode) this.target;
            androidx.lifecycle.Observer observer = (androidx.lifecycle.Observer) this.argument;
            cameraNode.cameraInfo().stateData().removeObserver(observer);
            break;
        }
        case 23:
        {
            // Case 23: submits the control request to the host's camera control.
            CameraControlHost controlHost = (CameraControlHost) this.target;
            ControlRequest controlRequest = (ControlRequest) this.argument;
            controlHost.control().submit(controlRequest);
            break;
        }
        case 24:
        {
            // Case 24: removes the camera under the registry lock. When the last one goes, the
            // release completer is completed with null and both release fields are cleared.
            // getClass() throws if the completer is already null at that point.
            CameraRegistry cameraRegistry = (CameraRegistry) this.target;
            CameraNode cameraNode2 = (CameraNode) this.argument;
            synchronized (cameraRegistry.lock) {
                cameraRegistry.cameras.remove(cameraNode2);
                if (cameraRegistry.cameras.isEmpty()) {
                    cameraRegistry.releaseCompleter.getClass();
                    cameraRegistry.releaseCompleter.set(null);
                    cameraRegistry.releaseCompleter = null;
                    cameraRegistry.releaseFuture = null;
                }
            }
            break;
        }
        case 25:
        {
            // Case 25: passes the source's held value straight to the observer.
            ConstantSource constantSource = (ConstantSource) this.target;
            ValueObserver valueObserver = (ValueObserver) this.argument;
            try {
                if (false) {
                    throw (ExecutionException) null;
                }
                if (false) {
                    throw (InterruptedException) null;
                }
                valueObserver.onNewData(constantSource.holder.value);
            } catch (ExecutionException e2) {
                valueObserver.onError(e2);
            } catch (InterruptedException e3) {
                valueObserver.onError(e3);
            }
            break;
        }
        case 26:
        {
            handleSurfaceTermination();
            break;
        }
        case 27:
        {
            // Case 27: delivers the LiveData's current value only when one has been set. An unset
            // observable sends nothing.
            LiveObservable liveObservable = (LiveObservable) this.target;
            ValueObserver valueObserver2 = (ValueObserver) this.argument;
            ValueResult valueResult = (ValueResult) ((androidx.lifecycle.LiveData) liveObservable.liveData).getValue();
            if (valueResult != null) {
                valueObserver2.onNewData(valueResult.value);
            }
            break;
        }
        case 28:
        {
            // Case 28: completes with the current value, or fails the completer with
            // IllegalStateException when the LiveData has not been set yet.
            LiveObservable liveObservable2 = (LiveObservable) this.target;
            Completer completer = (Completer) this.argument;
            ValueResult valueResult2 = (ValueResult) ((androidx.lifecycle.LiveData) liveObservable2.liveData).getValue();
            if (valueResult2 != null) {
                completer.set(valueResult2.value);
            } else {
                completer.setException(new IllegalStateException("Observable has not yet been initialized with a value."));
            }
            break;
        }
        default:
        {
            // Any code outside 0 to 28 lands here. The entry's key must be a ValueObserver, and it
            // receives the result's value; the entry's value is not read.
            Map.Entry entry = (Map.Entry) this.target;
            ValueResult valueResult3 = (ValueResult) this.argument;
            ((ValueObserver) entry.getKey()).onNewData(valueResult3.value);
            break;
        }
    }
    }
}
