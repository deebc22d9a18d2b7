/*
 * Single-method callback whose mode picks one of several unrelated jobs; the two captured objects
 * are cast to a different pair of types in each mode. Mode 0 handles an HTTP response for a native
 * call action journal: it drops the action id from the dispatcher's pending set, applies the
 * response and schedules the next step on CallActionDispatcher.mainHandler according to the new
 * phase. Modes 1 to 3 merge a camera use case's config, or pass a finished Deferred's outcome to a
 * CompletableDeferred or to a future completer. Modes 5 and up remove a handler callback, settle
 * and unregister a list of deferreds, or remove a job from a collection. The casts of first,
 * second and value must match the mode, or a ClassCastException is thrown.
 */
package app.fenrerix.nativecall;

import android.content.Context;

import androidx.camera.core.UseCase;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.internal.CameraUseCaseAdapter;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import kotlinx.coroutines.android.HandlerContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;

public final class ResultCallback implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final Object first;
    public final Object second;

    public ResultCallback(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0: {
                Context context = (Context) this.first;
                NativeCallActionJournal nativeCallActionJournal = (NativeCallActionJournal) this.second;
                NativeHttpResponse nativeHttpResponse = (NativeHttpResponse) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(nativeHttpResponse, "response");
                synchronized (CallActionDispatcher.lock) {
                    CallActionDispatcher.pendingActionIds.remove(nativeCallActionJournal.actionRequestId);
                }
                kotlin.text.Regex pattern = NativeCallActionKt.tokenPattern;
                NativeCallActionJournal applyResponse = NativeCallActionKt.applyDispatchResponse(context, nativeCallActionJournal.actionRequestId, nativeHttpResponse, System.currentTimeMillis());
                // A null result means no updated journal came back, so CallActionTask mode 0
                // retries after one second.
                if (applyResponse == null) {
                    CallActionDispatcher.mainHandler.postDelayed(new CallActionTask(context, 0), 1000);
                    break;
                } else {
                    CallPhase callPhase = applyResponse.phase;
                    // A journal that is now authorized goes straight to NativeCallActionDispatcher
                    // mode 0 for delivery.
                    if (callPhase == CallPhase.AUTHORIZED_PENDING_DISPATCH) {
                        String str = applyResponse.actionRequestId;
                        CallActionDispatcher.mainHandler.post(new NativeCallActionDispatcher(context, str, 0));
                        break;
                    } else if (callPhase == CallPhase.CLAIMED || callPhase == CallPhase.UNCONFIRMED) {
                        // Retry no sooner than 250 ms and no later than 15 s from now.
                        long delayMs = applyResponse.nextAttemptAtMs - System.currentTimeMillis();
                        // Example: a next attempt 100 ms away waits 250 ms, one 3 s away waits
                        // 3000 ms, and one 60 s away waits 15000 ms.
                        if (delayMs < 250) {
                            delayMs = 250;
                        } else if (delayMs > 15000) {
                            delayMs = 15000;
                        }
                        CallActionDispatcher.mainHandler.postDelayed(new CallActionTask(context, 1), delayMs);
                        break;
                    } else if (callPhase == CallPhase.RECONCILIATION_EXHAUSTED) {
                        // Exhausted reconciliation is handed to DispatchRunnable mode 2 together
                        // with the updated journal.
                        CallActionDispatcher.mainHandler.post(new DispatchRunnable(2, context, applyResponse));
                        break;
                    } else {
                        // Any other phase simply runs dispatch of the pending actions again.
                        CallActionDispatcher.dispatchPendingActions(context);
                        break;
                    }
                }
            }
            case 1: {
                HashMap hashMap = (HashMap) this.first;
                CameraInfoInternal configInput = (CameraInfoInternal) this.second;
                UseCase configMerger = (UseCase) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(configMerger, "it");
                // Every use case passed in must have a ConfigPair in the map. A missing entry
                // throws IllegalArgumentException instead of merging with nothing.
                Object found = hashMap.get(configMerger);
                if (found == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                CameraUseCaseAdapter.ConfigPair configPair = (CameraUseCaseAdapter.ConfigPair) found;
                UseCaseConfig mergeConfigs = configMerger.mergeConfigs(configInput, configPair.mExtendedConfig, configPair.mCameraConfig);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mergeConfigs, "mergeConfigs(...)");
                return mergeConfigs;
            }
            case 2: {
                kotlinx.coroutines.Deferred deferred = (kotlinx.coroutines.Deferred) this.first;
                kotlinx.coroutines.CompletableDeferred destination = (kotlinx.coroutines.CompletableDeferred) this.second;
                Throwable error = (Throwable) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deferred, "<this>");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(destination, "destination");
                // A null throwable means the source finished normally, so getCompleted can be read
                // safely. Cancellation is forwarded as cancellation, and every other error as
                // exceptional completion.
                if (error != null) {
                    if (error instanceof CancellationException) {
                        destination.cancel((CancellationException) error);
                    } else {
                        destination.completeExceptionally(error);
                    }
                } else {
                    Object completed = deferred.getCompleted();
                    destination.complete(completed);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.first;
                kotlinx.coroutines.Deferred deferred = (kotlinx.coroutines.Deferred) this.second;
                Throwable error = (Throwable) value;
                // Follows the same mapping as mode 2, but settles a CallbackToFutureAdapter
                // completer instead of a deferred.
                if (error != null) {
                    if (error instanceof CancellationException) {
                        completer.setCancelled();
                    } else {
                        completer.setException(error);
                    }
                } else {
                    completer.set(deferred.getCompleted());
                }
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                s.g_2 owner = (s.g_2) this.first;
                s.f_2 token = (s.f_2) this.second;
                owner.b.b(token);
                return kotlin.Unit.INSTANCE;
            }
            case 5: {
                HandlerContext handlerHolder = (HandlerContext) this.first;
                F3.s_2 delayedTask = (F3.s_2) this.second;
                // removeCallbacks drops every pending post of this object from the handler, not
                // just the next one.
                handlerHolder.handler.removeCallbacks(delayedTask);
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                List list = (List) this.first;
                w.U0_2 registry = (w.U0_2) this.second;
                Throwable error = (Throwable) value;
                // Every deferred in the list gets the same outcome: the error, or Unit on success.
                // Afterwards the same items are removed from the second object's collection while
                // holding its lock.
                if (error != null) {
                    for (kotlinx.coroutines.CompletableDeferred destination : (List<kotlinx.coroutines.CompletableDeferred>) list) {
                        destination.completeExceptionally(error);
                    }
                } else {
                    for (kotlinx.coroutines.CompletableDeferred destination : (List<kotlinx.coroutines.CompletableDeferred>) list) {
                        kotlin.Unit unit = kotlin.Unit.INSTANCE;
                        destination.complete(unit);
                    }
                }
                synchronized (registry.d_2) {
                    registry.f.removeAll((Collection) list);
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                w.K1_2 listOwner = (w.K1_2) this.first;
                kotlinx.coroutines.Job cancellableDestination = (kotlinx.coroutines.Job) this.second;
                // Removes the job from the first object's collection while holding that object's
                // lock.
                synchronized (listOwner.k) {
                    listOwner.w.remove(cancellableDestination);
                }
                return kotlin.Unit.INSTANCE;
            }
        }
        // Mode 0 reaches this line through break, so it also returns Unit.
        return kotlin.Unit.INSTANCE;
    }
}
