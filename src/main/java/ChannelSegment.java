/**
 * Sound data that a stream plays from (SoundStream.buffer); RawSound is the PCM kind.
 */
public abstract class ChannelSegment extends LinkNode {
}
