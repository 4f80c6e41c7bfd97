/** A sequence definition: frames with their lengths and the rules for looping, layering and movement. */
public final class Animation extends LinkedNode {
    static ObjectCache cache = new ObjectCache(64);
    static ObjectCache frameCache = new ObjectCache(100);
    static ObjectCache skinCache = new ObjectCache(100);
    /** Config, frame and skin archives, in the order PacketHandler.init receives them. */
    static Archive firstArchive;
    static Archive secondArchive;
    static Archive thirdArchive;
    int id;
    int[] frameIds;
    int[] frameLengths;
    int loopOffset = -71042647;
    int[] interleaveOrder;
    boolean stretches = false;
    int priority = 95448973;
    int slotFiveOverride = 2114784625;
    int slotThreeOverride = 1711498285;
    int maxLoops = 1546644807;
    int forwardMask = -962573011;
    int backwardMask = 398814397;
    int restartMode = 1228877402;
    int[] chatFrameIds;
    int[] soundEffects;

    /** Applies frame index frame of this sequence to a copy of model. */
    final Model2 animate(Model2 model, int frame) {
        int packed = this.frameIds[frame];
        FrameSet frames = ModelCache.getModel(packed >> 16);
        if (frames == null) {
            return model.copyForAnimation(true);
        }
        Model2 animated = model.copyForAnimation(!frames.isFrameTransparent(packed & 0xffff));
        animated.applyFrame(frames, packed & 0xffff);
        return animated;
    }

    /** Applies this sequence's frame and then other's frame to one copy of model. */
    final Model2 animateBlended(Model2 model, int frame, Animation other, int otherFrame) {
        int packed = this.frameIds[frame];
        FrameSet frames = ModelCache.getModel(packed >> 16);
        if (frames == null) {
            return other.animate(model, otherFrame);
        }
        int otherPacked = other.frameIds[otherFrame];
        FrameSet otherFrames = ModelCache.getModel(otherPacked >> 16);
        Model2 animated = model.copyForAnimation(!frames.isFrameTransparent(packed & 0xffff)
                & (otherFrames == null || !otherFrames.isFrameTransparent(otherPacked & 0xffff)));
        animated.applyFrame(frames, packed & 0xffff);
        if (otherFrames != null) {
            animated.applyFrame(otherFrames, otherPacked & 0xffff);
        }
        return animated;
    }
}
