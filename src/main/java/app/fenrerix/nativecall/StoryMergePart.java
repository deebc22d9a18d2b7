/*
 * Immutable description of one part of a story merge: a source path, the part's index, a duration,
 * and whether it is a placeholder along with its text.
 */
package app.fenrerix.nativecall;

import java.util.Objects;

public final class StoryMergePart {
    public final String path;
    public final int partIndex;
    public final int durationMs;
    public final boolean placeholder;
    public final String placeholderText;

    /**
     * No argument is null-checked. equals compares path and placeholderText with Objects.equals
     * and the ints and flag directly.
     */
    public StoryMergePart(String path, int partIndex, int durationMs, boolean placeholder, String placeholderText) {
        this.path = path;
        this.partIndex = partIndex;
        this.durationMs = durationMs;
        this.placeholder = placeholder;
        this.placeholderText = placeholderText;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof StoryMergePart)) return false;
        StoryMergePart that = (StoryMergePart) obj;
        return Objects.equals(path, that.path)
            && partIndex == that.partIndex
            && durationMs == that.durationMs
            && placeholder == that.placeholder
            && Objects.equals(placeholderText, that.placeholderText);
    }

    @Override
    public final int hashCode() {
        // A null path counts as 0, so the mix then starts from 0. partIndex and durationMs go
        // through LocaleText.mixInt with 31, and placeholder goes through LocaleText.mixBoolean.
        int hash = (path == null ? 0 : path.hashCode()) * 31;
        int withIndex = LocaleText.mixInt(partIndex, hash, 31);
        int withFlags = LocaleText.mixBoolean(LocaleText.mixInt(durationMs, withIndex, 31), 31, placeholder);
        // placeholderText's hash is added unscaled as the last step.
        return placeholderText.hashCode() + withFlags;
    }

    @Override
    public final String toString() {
        return "StoryMergePart(path=" + path
            + ", partIndex=" + partIndex
            + ", durationMs=" + durationMs
            + ", placeholder=" + placeholder
            + ", placeholderText=" + placeholderText + ")";
    }
}
