// Stand-in for androidx.media3.extractor.ExtractorInput as the HEIF sniffer takes it (the code casts to this name).
package w1;

import androidx.media3.extractor.ExtractorInput;

public interface k_2 extends ExtractorInput {
}
