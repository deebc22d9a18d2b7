/*
 * Runs one of several int-carrying callbacks on whichever thread executes it. run() switches on
 * kind, casts target to the type that case needs, and uses value as the int argument. That
 * argument may be a notification id, a retry count, a thread priority, a recorder state, a buffer
 * size, a flag word or a codec input index. The runnable keeps no state of its own; each case
 * reads or changes state on target. Any kind not handled by an explicit branch hands value to a
 * FrameListener.
 */
package app.fenrerix.nativecall

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.os.Process
import audio.FocusListenerHolder
import base.Holder
import camera.FrameListener
import channels.ChannelInvoker
import codec.CodecCallback
import common.SystemChannel
import core.CameraLog
import core.CodecStates
import core.ListenerOwner
import app.download.FastMediaTransferPlugin
import events.EventInvoker
import handlers.DeferredTask
import io.flutter.plugin.platform.e_2
import listeners.ValueCallback
import media.BufferedAudioStream
import player.FrameQueue
import player.IntEvent
import app.camera.quality.VideoRecorder
import sources.SourceHolder
import state.LibraryInfo
import state.LooperHandler
import util.Checks
import util.StringHelpers
import java.util.Arrays
import java.util.concurrent.ExecutorService

class IntTaskRunnable(val target: Any?, val value: Int, val kind: Int) : Runnable {

    /**
     * Argument order differs from the primary constructor: task becomes target and priority
     * becomes value, under kind 2.
     */
    constructor(priority: Int, task: Runnable) : this(task, priority, 2)

    /**
     * Selects kind 5 with index as value, so index must be a valid position in the queue's
     * holders.
     */
    constructor(frameQueue: FrameQueue, index: Int, flag: Boolean) : this(frameQueue, index, 5)

    override fun run() {
        when (kind) {
            // Cancels the notification whose id is value, through the NotificationManager obtained
            // from the Context target.
            0 -> {
                (target as Context).getSystemService(Context.NOTIFICATION_SERVICE).let { it as NotificationManager }.cancel(value)
            }
            1 -> {
                val plugin = target as FastMediaTransferPlugin
                val attempt = value
                val support = plugin.cronetSupport
                // shuttingDown is set under the lock on streamCallbackFactory, so the list of
                // engines still to stop is taken in the same critical section.
                val pending: List<Any?> = synchronized(support.streamCallbackFactory) {
                    support.shuttingDown = true
                    val engines: List<Any?> = listOfNotNull<Any>(null, null).toList()
                    for (engine in engines) {
                        if (engine != null) {
                            throw ClassCastException()
                        }
                        try {
                            throw NullPointerException()
                        } catch (e: Throwable) {
                        }
                    }
                    engines
                }
                var allStopped = true
                for (engine in pending) {
                    if (engine != null) {
                        throw ClassCastException()
                    }
                    allStopped = false
                    try {
                        throw NullPointerException()
                    } catch (e: Throwable) {
                    }
                }
                // The executor is shut down and finished is set only when no engine remained
                // pending.
                if (allStopped) {
                    (support.streams as ExecutorService).shutdown()
                }
                if (allStopped) {
                    plugin.finished.set(true)
                } else if (attempt < 600) {
                    // Check again later, at most 600 times.
                    val next = attempt + 1
                    // Reposts itself with attempt + 1 on the main handler after 50 ms, unless
                    // another run already set finished. Once attempt reaches 600, no further run
                    // is posted.
                    if (!plugin.finished.get()) {
                        plugin.mainHandler.postDelayed(IntTaskRunnable(plugin, next, 1), if (next == 0) 0L else 50L)
                    }
                }
            }
            2 -> {
                // Process.setThreadPriority changes the priority of the thread running this task,
                // so it stays in effect after task.run() returns.
                Process.setThreadPriority(value)
                (target as Runnable).run()
            }
            3 -> {
                // A null callback on the holder makes this case a no-op.
                val callback = ((target as ListenerOwner).holder as Holder).callback as ValueCallback?
                callback?.onValue(value)
            }
            4 -> {
                (target as FocusListenerHolder).listener.onAudioFocusChange(value)
            }
            5 -> {
                val frameQueue = target as FrameQueue
                val analytics = frameQueue.analytics
                // value must index an existing holder, or the array access throws before the event
                // is sent.
                val trackType = frameQueue.holders[value].renderer.trackType
                analytics.sendEvent(analytics.currentEventTime(), 1033, EventInvoker(21))
            }
            6 -> {
                val sourceHolder = target as SourceHolder
                val source = sourceHolder.source
                LibraryInfo.name
                val listeners = source.player.listeners
                val event = IntEvent(value, 2)
                // Requires the calling thread's Looper to be the one behind the listeners' handler
                // before any listener state is touched.
                Checks.checkState(Looper.myLooper() == (listeners.handler as LooperHandler).handler.looper)
                // pendingUpdates is raised before the deferred task is enqueued, and the new value
                // is stored after it.
                listeners.pendingUpdates++
                listeners.enqueue(DeferredTask(3, listeners, event))
                val current = listeners.currentValue as Int?
                listeners.setValue(value)
            }
            7 -> {
                val recorder = target as VideoRecorder
                val newState = value
                val oldState = recorder.state
                // The new state is stored before the comparison, so it is recorded even when the
                // transition is to the same state.
                recorder.state = newState
                if (oldState != newState) {
                    CameraLog.debug("Recorder", "Video source has transitioned to state: " + StringHelpers.sourceStateName(newState))
                    if (newState == 3) {
                        // With a stop pending, entering state 3 marks the stop as requested and
                        // completes any unfinished request with code 4. Without a pending stop,
                        // the retry task is cancelled and the recorder is released.
                        if (recorder.pendingStop != null) {
                            recorder.stopRequested = true
                            val request = recorder.pendingRequest
                            if (request != null && !request.completed) {
                                recorder.completeRequest(request, 4, null)
                            }
                        } else {
                            // cancel retry task
                            val retryTask = recorder.retryTask
                            if (retryTask != null) {
                                if (!retryTask.cancelled) {
                                    retryTask.cancelled = true
                                    val future = retryTask.future
                                    if (future != null) {
                                        // cancel(false) does not interrupt a retry that is already
                                        // running. The future and task references are cleared so
                                        // that a later transition does not cancel them again.
                                        future.cancel(false)
                                        retryTask.future = null
                                    }
                                }
                                recorder.retryTask = null
                            }
                            recorder.release(false)
                        }
                    } else if (newState == 2) {
                        // Cancel the pending start future.
                        val startFuture = recorder.startFuture
                        // The encoder is released only when cancel succeeds, meaning the start
                        // future had not yet completed; a start that already finished keeps its
                        // encoder.
                        if (startFuture != null && startFuture.cancel(false)) {
                            val encoder = recorder.codecInput
                            if (encoder != null) {
                                VideoRecorder.releaseEncoder(encoder)
                            }
                        }
                    }
                } else {
                    CameraLog.debug("Recorder", "Video source transitions to the same state: " + StringHelpers.sourceStateName(newState))
                }
            }
            8 -> {
                val stream = target as BufferedAudioStream
                val newSize = value
                val oldSize = stream.bufferSize
                if (oldSize != newSize) {
                    val frameSize = stream.frameSize
                    // Rounds down to a whole number of frames: 1001 with frameSize 4 gives 1000,
                    // and any size below one frame gives 0. The check above compares the unrounded
                    // value, so a new value of 1002 after 1000 still logs.
                    stream.bufferSize = newSize / frameSize * frameSize
                    CameraLog.debug("BufferedAudioStream", StringHelpers.concatBuilder(oldSize, "Update buffer size from ", " to ").append(stream.bufferSize).toString())
                }
            }
            9 -> {
                val channel = (target as e_2).b.f as SystemChannel
                // Tests the bit with mask 4 in value: values 1 or 3 send true, and values 4 or 6
                // send false.
                if (value and 4 == 0) {
                    (channel.methodChannel as ChannelInvoker).invokeMethod("SystemChrome.systemUIChange", Arrays.asList(true), null)
                } else {
                    (channel.methodChannel as ChannelInvoker).invokeMethod("SystemChrome.systemUIChange", Arrays.asList(false), null)
                }
            }
            10 -> {
                val callback = target as CodecCallback
                val encoder = callback.codec
                // Once the callback is released, incoming input indices are only logged and
                // dropped.
                if (callback.released) {
                    CameraLog.warn(encoder.tag, "Receives input frame after codec is reset.")
                } else {
                    when (CodecStates.stateOf(encoder.state)) {
                        // States 0, 7 and 8 discard the index. States 1 to 6 queue it as free and
                        // call matchInputs to pair it. Any other state throws.
                        0, 7, 8 -> {
                        }
                        1, 2, 3, 4, 5, 6 -> {
                            encoder.freeInputIndices.offer(value)
                            encoder.matchInputs()
                        }
                        else -> throw IllegalStateException("Unknown state: " + StringHelpers.encoderStateName(encoder.state))
                    }
                }
            }
            else -> (target as FrameListener).onFrame(value)
        }
    }
}
