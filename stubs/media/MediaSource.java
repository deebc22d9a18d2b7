// Stand-in for an unidentified library media source type (MiscTask's no-op library constructor takes it and ignores it).
package media;

public abstract class MediaSource {
}
