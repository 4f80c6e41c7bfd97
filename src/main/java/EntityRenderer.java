/** The server packet sizes, and the queue of timed loc changes that local packets add to. */
final class EntityRenderer {
    /**
     * Payload size of each server opcode: -1 means a u8 length follows the opcode, -2 a u16 length.
     * Fixed sizes are the most that the opcode's handler reads; opcodes without a handler are 0.
     */
    static final int[] entityFrames = {
            0, 0, 2, 0, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0,
            -2, 0, 0, 0, -1, 0, 0, 0, 2, 0, 20, 0, 0, 0, 0, -2,
            0, 4, 0, 0, 0, 10, -2, 0, 0, 0, 0, 0, 0, 2, 0, 6,
            0, 4, 0, 8, 0, 0, 2, 0, 0, 0, 0, 0, -1, -1, 0, 4,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -2,
            8, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 4,
            0, 0, 0, -1, 0, 15, 0, 0, -1, 6, 1, 8, 0, 0, 0, 6,
            0, 7, 0, 1, 0, -2, 0, 0, 5, 0, 0, 0, -2, 0, 0, 0,
            0, 0, 0, 6, 0, -1, 0, 2, 0, 0, 0, 0, 0, 0, 8, 0,
            2, 5, 0, 0, 0, 0, 0, 0, 0, -2, -2, 0, 0, 0, 0, 12,
            5, 1, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 4, 0, 6, 4,
            0, -1, 0, 0, 0, 4, 6, 0, 0, 0, 2, 0, 28, 0, 3, 0,
            0, 7, 0, -2, -2, 6, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, -2, 0, 0, 0, 0, 6, 2, 0, -1, -2, -2, 0, 0, 0, 6,
            0, 0, -2, 0, 3, 13, 0, 0, 5, 0, 2, 0, -2, 0, 0, 0
    };

    /**
     * Queues a loc change at a tile and layer. A change already queued there is updated; a new one
     * first records the loc now in the scene so that it can be put back once endDelay runs out.
     * An id of -1 removes the loc.
     */
    static final void addObjectChange(int plane, int x, int y, int layer, int id, int type, int rotation, int startDelay, int endDelay) {
        // The fields are used as they are named: x holds the plane, offsetY the tile x, speed the
        // tile y and y the layer. change stays null unless an entry matches all four.
        ObjectState change = null;
        for (ObjectState state = (ObjectState) GameApplet.pendingSpawns.first(); state != null; state = (ObjectState) GameApplet.pendingSpawns.next()) {
            if (state.x * -1806974757 == plane && state.offsetY * 754007907 == x && state.speed * 1618190275 == y && state.y * -794083855 == layer) {
                change = state;
                break;
            }
        }

        // The plane, layer and tile are set before CachedSprite.resolveTarget runs, because it
        // receives the whole entry.
        if (change == null) {
            change = new ObjectState();
            change.x = plane * -883279021;
            change.y = layer * -142077167;
            change.offsetY = x * -401458613;
            change.speed = y * -1241200405;
            CachedSprite.resolveTarget(change);
            GameApplet.pendingSpawns.addLast(change);
        }

        // New and existing entries both take the new id, type, rotation and delays here, so a
        // second change at the same spot overwrites the first.
        change.frame = id * -523298551;
        change.flags = type * 1698227967;
        change.animation = rotation * 276116475;
        change.stage = startDelay * 1930203555;
        change.hashSeed = endDelay * 917740037;
    }

    /**
     * Advances an actor's animations by one tick: the movement animation, the spot animation once
     * its start cycle is reached, and the sequence once its delay has run out. A sequence that has
     * looped maxLoops times, or steps outside its frames, ends.
     */
    static final void renderEntity(Character ch) {
        // Movement: chatTime counts the ticks spent in the current frame and animationDelay holds
        // the frame index.
        if (ch.animationId * -1834510973 != -1) {
            Animation movement = FloorOverlay.getFloorUnderlay(ch.animationId * -1834510973);
            if (movement != null && movement.frameIds != null) {
                ++ch.chatTime;
                // Example: with frame lengths of 3, chatTime reaching 4 moves on to the next frame
                // and resets to 1, so each frame lasts 3 ticks. A sound may be queued for the new
                // frame.
                if (ch.animationDelay < movement.frameIds.length && ch.chatTime > movement.frameLengths[ch.animationDelay]) {
                    ch.chatTime = 1;
                    ++ch.animationDelay;
                    SoundEffectQueue.queueSoundEffect(movement, ch.animationDelay, ch.screenX * -1051150961, ch.screenY * -844883935);
                }

                // Past the last frame the movement starts again at frame 0, so it loops for as
                // long as it is set.
                if (ch.animationDelay >= movement.frameIds.length) {
                    ch.chatTime = 0;
                    ch.animationDelay = 0;
                }
            } else {
                ch.animationId = 304340693;
            }
        }

        // The spot animation starts only once tickCount reaches hitEnd, and a negative frame index
        // is raised to 0 first.
        if (ch.lastAttackerId * -1444330405 != -1 && GameApplet.tickCount * 1026470457 >= ch.hitEnd * -1244118181) {
            if (ch.hitDelay * -2034852903 < 0) {
                ch.hitDelay = 0;
            }

            // Unlike movement, the spot animation does not loop: running past its last frame takes
            // the same branch as a missing sequence or one without frames.
            int spotSequence = SceneObject2.loadDefinition(ch.lastAttackerId * -1444330405).animIndex * 28936275;
            if (spotSequence != -1) {
                Animation spot = FloorOverlay.getFloorUnderlay(spotSequence);
                if (spot != null && spot.frameIds != null) {
                    ++ch.hitIndex;
                    int frame = ch.hitDelay * -2034852903;
                    // Frames are timed as in movement, with hitIndex counting ticks and hitDelay
                    // holding the frame index.
                    if (frame < spot.frameIds.length && ch.hitIndex > spot.frameLengths[frame]) {
                        ch.hitIndex = 1;
                        ch.hitDelay = (frame + 1) * -708692887;
                    }

                    if (ch.hitDelay * -2034852903 >= spot.frameIds.length) {
                        ch.lastAttackerId = -1325550547;
                    }
                } else {
                    ch.lastAttackerId = -1325550547;
                }
            } else {
                ch.lastAttackerId = -1325550547;
            }
        }

        // While chatEffect is 1 or less, a sequence whose backwardMask is 1 waits if steps are
        // queued and both target times have come. The return also skips the chatEffect countdown
        // at the end of the method.
        if (ch.interactingId * 1287875615 != -1 && ch.chatEffect * -82959261 <= 1) {
            Animation sequence = FloorOverlay.getFloorUnderlay(ch.interactingId * 1287875615);
            // A sequence that may not play while moving waits until the queued steps are walked.
            if (sequence.backwardMask * 1962873195 == 1 && ch.stepIndex * -2051913933 > 0 && ch.targetY * 1613108255 <= GameApplet.tickCount * 1026470457 && ch.targetX * 468464431 < GameApplet.tickCount * 1026470457) {
                ch.chatEffect = -88244917;
                return;
            }
        }

        // The sequence advances only when chatEffect is exactly 0; a positive value is a delay
        // that is counted down at the end.
        if (ch.interactingId * 1287875615 != -1 && ch.chatEffect * -82959261 == 0) {
            Animation sequence = FloorOverlay.getFloorUnderlay(ch.interactingId * 1287875615);
            if (sequence != null && sequence.frameIds != null) {
                ch.chatColor += 1531506933;
                // chatColor counts the ticks in the frame and chatLines holds the frame index, as
                // in movement.
                int frame = ch.chatLines * -1478048169;
                if (frame < sequence.frameIds.length && ch.chatColor * -1340589219 > sequence.frameLengths[frame]) {
                    ch.chatColor = 1531506933;
                    ch.chatLines = ++frame * -857897625;
                    SoundEffectQueue.queueSoundEffect(sequence, frame, ch.screenX * -1051150961, ch.screenY * -844883935);
                }

                if (frame >= sequence.frameIds.length) {
                    // Past the end, the frame goes back by loopOffset and chatDelay counts one
                    // more loop. Example: 10 frames with loopOffset 4 resume at frame 6; with
                    // maxLoops 2 and chatDelay starting at 0, the second pass ends the sequence.
                    frame -= sequence.loopOffset * -730053273;
                    ch.chatLines = frame * -857897625;
                    ++ch.chatDelay;
                    if (ch.chatDelay >= sequence.maxLoops * 1170452997 || frame < 0 || frame >= sequence.frameIds.length) {
                        ch.interactingId = -1940983775;
                    }
                }

            } else {
                ch.interactingId = -1940983775;
            }
        }

        // The positive delay is reduced here once for each call that gets this far.
        if (ch.chatEffect * -82959261 > 0) {
            ch.chatEffect -= -88244917;
        }
    }
}
