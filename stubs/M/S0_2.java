// Stand-in for a CameraX stream specification, under the names the code calls: c = its stream use case, whose
// a is the CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES value.
package M;

public final class S0_2 {
    public static final class StreamUseCase {
        public final long a;

        public StreamUseCase(long value) {
            this.a = value;
        }
    }

    public final StreamUseCase c;

    public S0_2(long streamUseCase) {
        this.c = new StreamUseCase(streamUseCase);
    }
}
