/*
 * One class serves several single-method interfaces, and the kind fixed at construction chooses
 * the branch in each method. apply reads track types, cue start times and durations, or extractor
 * class names. createExtractors returns one newly built extractor per call. accept shuts down an
 * executor or reads a field. a() loads optional decoder extractor constructors by reflection.
 */
package app.media;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import androidx.media3.common.TrackGroup;

import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.TimestampAdjuster;

import androidx.media3.extractor.ts.TsExtractor;
import androidx.media3.extractor.ts.PsExtractor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;

import o1.X_2;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.chunk.ChunkSampleStream;

import org.webrtc.EglThread;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.amr.AmrExtractor;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.Ac3Extractor;
import androidx.media3.extractor.ts.Ac4Extractor;
import androidx.media3.extractor.ts.AdtsExtractor;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;
import androidx.media3.extractor.wav.WavExtractor;

public final class DispatchAdapter implements Function, o.a_2, ExtractorsFactory, Consumer, EglThread.ReleaseMonitor {
    /**
     * Kinds not listed in a method fall to its default branch: apply returns null, accept shuts
     * down an ExecutorService, createExtractors gives an AmrExtractor, and a() looks up
     * MidiExtractor.
     */
    public final int kind;

    public DispatchAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object a) {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 13 behave the same, wrapping primaryTrackType in a one-element list.
                return ImmutableList.of(((ChunkSampleStream) a).primaryTrackType);
            case 1:
                return c0.i_2.b;
            case 10:
                e1.q_2 source = (e1.q_2) a;
                source.i();
                // Lists.transform gives a lazy view that maps each element through a kind-17
                // adapter, which reads TrackGroup.type; copyOf turns that view into a fixed
                // ImmutableList.
                return ImmutableList.copyOf(Lists.transform(source.b0.b, new DispatchAdapter(17)));
            case 13:
                return ImmutableList.of(((ChunkSampleStream) a).primaryTrackType);
            case 14:
                Extractor extractor = (Extractor) a;
                return extractor.getClass().getSimpleName();
            case 15:
                // Same mapping as kind 10, applied to the period's track groups, giving one track
                // type per group in order.
                return ImmutableList.copyOf(Lists.transform(((MediaPeriod) a).getTrackGroups().b, new DispatchAdapter(17)));
            case 17:
                return ((TrackGroup) a).type;
            case 19:
                // Kinds 19 and 20 return the cue timing values boxed as Long.
                return ((CuesWithTiming) a).startTimeUs;
            case 20:
                return ((CuesWithTiming) a).durationUs;
            default:
                return null;
        }
    }

    @Override
    public boolean onRelease(EglThread eglThread) {
        return EglThread.b(eglThread);
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            // Throws NullPointerException if the field is null, and has no other effect.
            case 16:
                ((X_2) obj).b.getClass();
                break;
            default:
                ((ExecutorService) obj).shutdown();
                break;
        }
    }

    public Constructor a() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Constructor constructor;
        switch (this.kind) {
            case 24:
                // A ClassNotFoundException propagates when the class is absent, and the
                // FlacExtractor(int) constructor is returned only when isAvailable returns
                // Boolean.TRUE.
                Class<?> flacLibrary = Class.forName("androidx.media3.decoder.flac.FlacLibrary");
                if (Boolean.TRUE.equals(flacLibrary.getMethod("isAvailable", null).invoke(null, null))) {
                    return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(Integer.TYPE);
                }
                // A flac library that is present but not available gives null rather than an
                // exception.
                constructor = null;
                break;
            default:
                // Every kind other than 24 looks up the no-argument MidiExtractor constructor.
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class).getConstructor(new Class[0]);
        }
        return constructor;
    }

    @Override
    public Extractor[] createExtractors() {
        switch (this.kind) {
            case 5:
                return new Extractor[]{new Ac3Extractor()};
            case 6:
                return new Extractor[]{new Ac4Extractor()};
            case 7:
                return new Extractor[]{new AdtsExtractor(0)};
            case 8:
                return new Extractor[]{new PsExtractor()};
            case 9:
                // Each call builds a new adjuster and reader factory, so separate extractors never
                // share timestamp state.
                TimestampAdjuster adjuster = new TimestampAdjuster(0L);
                ImmutableList<Object> empty = ImmutableList.of();
                DefaultTsPayloadReaderFactory readerFactory = new DefaultTsPayloadReaderFactory(0, empty);
                SubtitleParser.Factory defaults = SubtitleParser.Factory.UNSUPPORTED;
                return new Extractor[]{new TsExtractor(1, 1, defaults, adjuster, readerFactory)};
            case 11:
                return new Extractor[]{new WavExtractor()};
            // Unlisted kinds get a single AmrExtractor.
            default:
                return new Extractor[]{new AmrExtractor()};
        }
    }

    /**
     * The argument is ignored and the kind is fixed to 1, so apply returns c0.i_2.b for any input.
     */
    public DispatchAdapter(D2.a_2 owner) {
        this.kind = 1;
    }
}
