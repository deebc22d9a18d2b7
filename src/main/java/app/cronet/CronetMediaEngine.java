/*
 * Combines several roles in one class. Its three Object fields hold a different type depending on
 * which constructor ran, and each method casts them back to the type it needs, so a method only
 * works on an instance made by its matching constructor. The Context-only constructor backs
 * provider listing and Cronet engine building, which caches one engine per HttpProtocol under a
 * lock. The StreamOutput constructor backs stream wrapping and close, and the cache constructor
 * backs getFile and abort. The shuttingDown flag is likewise reused, as a stream-type marker, a
 * spatializer state or a guard against engine building.
 */
package app.cronet;

import kotlin.collections.CollectionsKt;

import handlers.EventDispatcher;
import handlers.HandlerFactory;

import forwarding.ForwardingStream;
import forwarding.ResponseFactory;

import listeners.ListenerAdapter;
import listeners.ListenerConfig;

import kotlin.collections.EmptyList;

import kotlin.NoWhenBranchMatchedException;

import app.camera.RunnableAction;

import tracing.TraceLogger;

import providers.ProviderInfo;
import providers.ProviderRegistry;

import metrics.BuilderFactory;
import metrics.BuilderParams;
import metrics.BuilderStats;

import diskcache.CacheEntry;
import diskcache.CacheLock;

import scopes.ScopeContainer;

import audio.AudioUtils;
import audio.EngineCallback;

import dispatch.ActionHandler;
import dispatch.Dispatcher;

import kotlin.jvm.internal.Intrinsics;

import spatial.ListenerHolder;

import android.content.Context;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import output.Stream;
import output.StreamEvent;
import output.StreamOutput;

public final class CronetMediaEngine implements StreamOutput {
    /**
     * Depending on the constructor, this is a four-thread pool, a SparseArray of wrapped streams
     * keyed by id, a factory-made handler, a listener holder, an ActionHandler or the CacheLock.
     */
    public final Object streams;
    /**
     * Depending on the constructor, this is the application Context, the wrapped StreamOutput, the
     * Spatializer, the Dispatcher or the CacheEntry.
     */
    public final Object engine;
    /**
     * Depending on the constructor, this is a plain lock object, a ResponseFactory, an
     * EngineCallback, a Handler, the ScopeContainer, or the written-flags array for a cache edit.
     */
    public final Object streamCallbackFactory;
    /**
     * While set, configureProtocol refuses to build engines. cancelShutdown clears it.
     */
    public boolean shuttingDown;

    /**
     * The plain Object made here serves only as the monitor for configureProtocol. The context is
     * reduced to the application context so that providers can be loaded later without holding an
     * Activity.
     */
    public CronetMediaEngine(Context context) {
        engine = context.getApplicationContext();
        streamCallbackFactory = new Object();
        ExecutorService service = Executors.newFixedThreadPool(4, new CronetThreadFactory());
        Intrinsics.checkNotNullExpressionValue(service, "newFixedThreadPool(...)");
        streams = service;
    }

    @Override
    public void close() {
        // The wrapped output is closed first. Then, if getStream ever saw a type other than 3 or
        // 5, every wrapped type 3 stream is marked as having ended its tracks.
        SparseArray trackStreams = (SparseArray) streams;
        ((StreamOutput) engine).close();
        if (shuttingDown) {
            for (int i = 0; i < trackStreams.size(); i++) {
                ((ForwardingStream) trackStreams.valueAt(i)).tracksEnded = true;
            }
        }
    }

    @Override
    public Stream getStream(int id, int type) {
        SparseArray trackStreams = (SparseArray) streams;
        StreamOutput output = (StreamOutput) engine;
        // Setting the flag here is what makes close mark the wrapped streams as ended.
        if (type != 3 && type != 5) {
            shuttingDown = true;
        }
        // Example: getStream(7, 3) called twice returns the same wrapper and asks the output only
        // once, while getStream(7, 1) passes straight through and sets the flag.
        if (type != 3) {
            return output.getStream(id, type);
        }
        // Type 3 streams are wrapped once per id and reused.
        ForwardingStream existing = (ForwardingStream) trackStreams.get(id);
        if (existing != null) {
            return existing;
        }
        ForwardingStream created = new ForwardingStream(output.getStream(id, type),
                (ResponseFactory) streamCallbackFactory);
        trackStreams.put(id, created);
        return created;
    }

    /**
     * Passes this editor and false to CacheLock.completeEdit, so it needs the CacheLock
     * constructor.
     */
    public void abort() throws IOException {
        CacheLock.completeEdit((CacheLock) streams, this, false);
    }

    /**
     * Returns the cached engine for the protocol, building it on first use.
     */
    public org.chromium.net.CronetEngine configureProtocol(HttpProtocol protocol) {
        // Holding the lock makes the check, provider lookup and build run one thread at a time,
        // which the EnumMap cache relies on.
        synchronized (streamCallbackFactory) {
            if (shuttingDown) {
                throw new IllegalStateException("cronet_engine_shutting_down");
            }
            // Fails before building if no provider reports enabled. This includes the case where
            // listProviders hit a loading error and returned empty.
            if (((Collection) listProviders()).isEmpty()) {
                throw new IllegalStateException("cronet_provider_unavailable");
            }
            // The branch is chosen by declaration order of HttpProtocol, so reordering or adding
            // constants changes or breaks this mapping.
            int ordinal = protocol.ordinal();
            if (ordinal == 0) {
                return engineBuilt(protocol, true);
            }
            if (ordinal == 1) {
                return engineBuilt(protocol, false);
            }
            throw new NoWhenBranchMatchedException();
        }
    }

    /** configureProtocol under the name the transfer plugin calls. */
    public org.chromium.net.CronetEngine engineFor(HttpProtocol protocol) {
        return configureProtocol(protocol);
    }

    /**
     * Filled lazily, only under the configureProtocol lock, and each protocol's engine is kept for
     * the life of this object.
     */
    private final java.util.EnumMap<HttpProtocol, org.chromium.net.CronetEngine> engines =
            new java.util.EnumMap<>(HttpProtocol.class);

    /** One engine per protocol from the first (sorted) provider: HTTP/3 with QUIC on, HTTP/2 with it off. */
    private org.chromium.net.CronetEngine engineBuilt(HttpProtocol protocol, boolean quic) {
        org.chromium.net.CronetEngine built = engines.get(protocol);
        if (built == null) {
            // Chooses the first provider in ProviderInfo's natural order. Index 0 throws if the
            // registry returns nothing.
            ArrayList<ProviderInfo> providers = new ArrayList<>(ProviderRegistry.loadProviders((Context) engine));
            CollectionsKt.sort(providers);
            // HTTP/2 stays enabled in both cases, so an HTTP3 engine also allows HTTP/2.
            built = providers.get(0).createBuilder().enableQuic(quic).enableHttp2(true).build();
            engines.put(protocol, built);
        }
        return built;
    }

    public void createProviderClient() {
        Context context = (Context) engine;
        // Ends the trace section in the catch below when the body throws.
        TraceLogger.beginSection("CronetEngine#createBuilderDelegate");
        try {
            // Start time for the latency that the finally block records.
            long uptimeMillis = SystemClock.uptimeMillis();
            ArrayList providers = new ArrayList<>(ProviderRegistry.loadProviders(context));
            CollectionsKt.sort(providers);
            ProviderInfo provider = (ProviderInfo) providers.get(0);
            BuilderStats stats = BuilderStats.create(context, provider.type);
            BuilderParams params = new BuilderParams();
            params.latencyMillis = -1;
            try {
                params.enabled = Boolean.FALSE;
                params.source = 1;
                params.providerType = provider.type;
                params.uid = android.os.Process.myUid();
                params.factory = new BuilderFactory();
                if (Log.isLoggable("CronetEngine.Builder", 3)) {
                    Log.d("CronetEngine.Builder", "Using 'null' provider for creating CronetEngine.Builder.");
                }
                throw null;
            } finally {
                // This runs even when the builder step throws, so the elapsed milliseconds are
                // recorded before the exception reaches the outer catch.
                params.latencyMillis = (int) (SystemClock.uptimeMillis() - uptimeMillis);
                stats.record(params);
            }
        } catch (Throwable e) {
            try {
                // A failure while ending the section is attached to the original exception as
                // suppressed, and the original is then rethrown.
                Trace.endSection();
            } catch (Throwable e1) {
                e.addSuppressed(e1);
            }
            throw e;
        }
    }

    /**
     * Valid only while this instance is the entry's current editor. Any other caller gets
     * IllegalStateException.
     */
    public File getFile() {
        File file;
        synchronized ((CacheLock) streams) {
            CacheEntry entry = (CacheEntry) engine;
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            // For an entry not yet readable, marks value 0 as written in the flags array that the
            // cache constructor created.
            if (!entry.readable) {
                ((boolean[]) streamCallbackFactory)[0] = true;
            }
            // The directory is created before the file is returned, so the caller can write to it
            // straight away.
            file = entry.dirtyFiles[0];
            ((CacheLock) streams).directory.mkdirs();
        }
        return file;
    }

    /**
     * Collects the names of enabled providers in registry order. Any exception during loading
     * yields the shared empty list instead of propagating.
     */
    public List listProviders() {
        try {
            Context context = (Context) engine;
            ArrayList list = new ArrayList<>();
            for (ProviderInfo provider : (List<ProviderInfo>) ProviderRegistry.loadProviders(context)) {
                if (provider.isEnabled()) {
                    list.add(provider.getName());
                }
            }
            // This read-only view is copied into fresh ArrayLists, so the caller gets a list it
            // may change without touching the registry data.
            List providers = Collections.unmodifiableList(list);
            Intrinsics.checkNotNullExpressionValue(providers, "getAllProviders(...)");
            Iterable iterable = (Iterable) providers;
            ArrayList available = new ArrayList<>();
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                available.add(iterator.next());
            }
            {
                // For a collection, collectionSizeOrDefault returns its size, so the capacity
                // matches the name count exactly.
                ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(available, 10));
                result.addAll(available);
                return result;
            }
        } catch (Throwable e) {
            return EmptyList.INSTANCE;
        }
    }

    public void cancelShutdown() {
        // Needs the constructor whose streams value is an event dispatcher.
        EventDispatcher dispatcher = (EventDispatcher) streams;
        if (!shuttingDown) {
            return;
        }
        // Posts action code 13 for this object before clearing the flag, so a second call does
        // nothing.
        dispatcher.post(new RunnableAction(13, this));
        shuttingDown = false;
    }

    @Override
    public void startTrack(StreamEvent event) {
        ((StreamOutput) engine).startTrack(event);
    }

    /**
     * Stream-wrapping form, which getStream and close rely on. The map starts empty and gains one
     * wrapper per type 3 id.
     */
    public CronetMediaEngine(StreamOutput engine, ResponseFactory streamCallbackFactory) {
        this.engine = engine;
        this.streamCallbackFactory = streamCallbackFactory;
        streams = new SparseArray<>();
    }

    /**
     * Both handlers come from the factory: the one on looper is kept in streams, and the one on
     * callbackLooper goes into the EngineCallback together with the config.
     */
    public CronetMediaEngine(Context context, Looper looper, Looper callbackLooper, ListenerConfig config,
            HandlerFactory factory) {
        engine = context.getApplicationContext();
        streams = factory.createHandler(looper, null);
        streamCallbackFactory = new EngineCallback(this, factory.createHandler(callbackLooper, null), config);
    }

    /**
     * A listener is registered only when a context yields an AudioManager and spatialization is
     * not disabled, with null counting as allowed. Otherwise all three fields are null and the
     * flag is false.
     */
    public CronetMediaEngine(Context context, Runnable runnable, Boolean spatializationDisabled) {
        AudioManager manager;
        if (context == null) {
            manager = null;
        } else {
            manager = AudioUtils.getAudioManager(context);
        }
        if (manager != null && (spatializationDisabled == null || !spatializationDisabled)) {
            Spatializer spatializer = manager.getSpatializer();
            engine = spatializer;
            // The flag starts true when the immersive audio level is anything other than 0.
            shuttingDown = spatializer.getImmersiveAudioLevel() != 0;
            // requireNonNull throws if the calling thread has no Looper, so this branch must run
            // on a looper thread. State-change callbacks are delivered through this handler.
            Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper()));
            streamCallbackFactory = handler;
            ListenerHolder listener = new ListenerHolder(runnable);
            streams = listener;
            spatializer.addOnSpatializerStateChangedListener(new ListenerAdapter(1, handler), listener);
            return;
        }
        engine = null;
        shuttingDown = false;
        streamCallbackFactory = null;
        streams = null;
    }

    /**
     * The ActionHandler is bound to this instance, so its actions can reach the scope and
     * dispatcher stored beside it.
     */
    public CronetMediaEngine(ScopeContainer scope, Dispatcher dispatcher) {
        streams = new ActionHandler(0, this);
        streamCallbackFactory = scope;
        engine = dispatcher;
    }

    public CronetMediaEngine(CacheLock cache, CacheEntry entry) {
        streams = cache;
        engine = entry;
        // The flags array, one slot per cache value, exists only for an entry that is not yet
        // readable, and getFile writes its slot 0.
        streamCallbackFactory = entry.readable ? null : new boolean[cache.valueCount];
    }
}
