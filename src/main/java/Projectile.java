/**
 * A projectile in flight. computeTrajectory fits a ballistic arc from the projectile to a target,
 * advance steps position, vertical speed, facing, pitch and animation frame by elapsed ticks, and
 * getSource returns the current frame's model pitched to the flight angle. computeTrajectory must
 * run before advance, because advance uses the velocities and gravity it sets. After advance has
 * run once, later computeTrajectory calls keep the current position and vertical speed and refit
 * only horizontal velocity and gravity. Unrelated static helpers for the menu box, chat mode
 * lookup, root resolution and dirty rectangles sit alongside.
 */
public final class Projectile extends Renderable {

    static int[] scratch;
    double posX;
    double posY;
    double height;
    private double velX;
    private double velY;
    private double groundSpeed;
    private double velZ;
    private double gravity;
    private boolean moving = false;
    private int frameIndex = 0;
    private int frameTime = 0;
    private int animId;
    int startFrame;
    private int startX;
    private int startY;
    private int startHeight;
    int spinSpeed;
    int delay;
    private int angle;
    private int spread;
    int lifeTime;
    int flags;
    private Animation animation;
    int facing;
    private int facingIndex;

    /**
     * Before the first advance, the projectile is placed spread units from the start point toward
     * the target, at the start height. A target on the start point gives dist 0, which makes these
     * positions NaN.
     */
    final void computeTrajectory(int targetX, int targetY, int targetHeight, int elapsed) {
        double dx;
        double dy;
        double dist;
        if (!moving) {

            dx = (double) (targetX - startX * 903659333);
            dy = (double) (targetY - startY * -1408090797);
            dist = Math.sqrt(dx * dx + dy * dy);
            this.posX = dx * (double) (spread * 1402005453) / dist + startX * 903659333;
            this.posY = (double) (startY * -1408090797) + dy * (double) (spread * 1402005453) / dist;
            this.height = startHeight * -810867519;
        }

        // dx is reused as the ticks remaining: delay plus one minus elapsed. Each velocity is the
        // distance left divided by those ticks, so 100 units over 10 ticks gives 10 per tick.
        dx = delay * -588609769 + 1 - elapsed;
        this.velX = ((double) targetX - this.posX) / dx;
        this.velY = ((double) targetY - this.posY) / dx;
        this.groundSpeed = Math.sqrt(this.velX * this.velX + this.velY * this.velY);
        if (!moving) {
            // Multiplying angle by 0.02454369 (2π/256) converts it to radians. Launch vertical
            // speed is ground speed times the angle's tangent, negated.
            this.velZ = -this.groundSpeed * Math.tan((double) (angle * -1011861797) * 0.02454369D);
        }

        // Solves h + vz*t + g*t*t/2 = targetHeight for g, so the arc reaches targetHeight as the
        // remaining ticks run out. Example: h 0, vz -4, t 10, target 0 gives g = 2*(0 + 40)/100 =
        // 0.8.
        this.gravity = 2.0D * ((double) targetHeight - this.height - this.velZ * dx) / (dx * dx);
    }

    /**
     * Opens the right-click menu box near x,y. Its width is the widest of the title and every
     * option label, plus 8. Its height is derived from the option count plus 22. The box is
     * centred on x and clamped inside the bounds read from WidgetLayout.clickCount and
     * HuffmanCodec.activeCount.
     */
    static final void placeTooltip(int x, int y) {
        ClippedSprite font = WorldUtil.boldFont;
        int tipWidth = font.stringWidth(ChatText.chooseOption);

        for (int idx = 0; idx < GameApplet.menuOptionCount * 1324290403; ++idx) {
            String label;
            if (GameApplet.menuTargets[idx].length() > 0) {
                label = GameApplet.menuActions[idx] + ChatText.separator + GameApplet.menuTargets[idx];
            } else {
                label = GameApplet.menuActions[idx];
            }

            int labelWidth;
            if ((labelWidth = font.stringWidth(label)) > tipWidth) {
                tipWidth = labelWidth;
            }
        }

        tipWidth += 8;
        int tipHeight = GameApplet.menuOptionCount * -1610480435 + 22;
        int tipX = x - tipWidth / 2;
        // The right edge is clamped before the left, so a box wider than the bounds ends at x 0.
        if (tipX + tipWidth > WidgetLayout.clickCount * 2104430923) {
            tipX = WidgetLayout.clickCount * 2104430923 - tipWidth;
        }

        if (tipX < 0) {
            tipX = 0;
        }

        int tipY = y;
        if (y + tipHeight > HuffmanCodec.activeCount * -1064642111) {
            tipY = HuffmanCodec.activeCount * -1064642111 - tipHeight;
        }

        if (tipY < 0) {
            tipY = 0;
        }

        // Marks the menu open and stores its x, y, width and height in static fields on other
        // classes.
        GameApplet.menuOpen = true;
        ObjectState.currentId = tipX * -930781789;
        Model3.menuY = tipY * 950856023;
        NpcProtocol.pendingCount = tipWidth * -2100781647;
        Character.menuHeight = GameApplet.menuOptionCount * 809851591 + 1528091010;
    }

    @Override
    protected final Model2 getSource() {
        // The model is the current frame from the animation definition. Null is returned when that
        // frame has no model.
        SceneObject2 sceneObj = DefinitionIndex.loadDefinition(this.animId * -638019125);
        Model2 model = sceneObj.getModel(this.frameIndex * 1167047727);
        if (model == null) {
            return null;
        } else {
            Model2 copy = model;
            // The pitch index set by advance picks sine and cosine from 65536-scaled tables, and
            // each product is shifted right by 16 to scale back.
            int angleIndex = this.facingIndex * 1974953189;
            Model2 version = copy;
            int sin = Geometry.sinTable[angleIndex];
            int cos = Geometry.cosTable[angleIndex];

            // Vertices are rotated in place on the model object getModel returned. The pitch tilts
            // the model in the Y/Z plane; the renderer turns it to its facing.
            for (int idx = 0; idx < version.vertexCount; ++idx) {
                // newY is held until vertexZ is written, because the Z formula needs the old Y.
                int newY = version.vertexY[idx] * cos - version.vertexZ[idx] * sin >> 16;
                version.vertexZ[idx] = version.vertexY[idx] * sin + version.vertexZ[idx] * cos >> 16;
                version.vertexY[idx] = newY;
            }

            // Render flags are reset on the returned model.
            copy.renderFlags = 0;
            return model;
        }
    }

    /**
     * Stores launch parameters only; the flight path is set later by computeTrajectory. An
     * animation is loaded only when the definition's animation index is not -1.
     */
    Projectile(int animId, int startFrame, int startX, int startY, int startHeight, int spinSpeed, int delay, int angle, int spread, int lifeTime, int flags) {
        this.animId = animId * -855718941;
        this.startFrame = startFrame * -1900194561;
        this.startX = startX * 863697805;
        this.startY = startY * 40439515;
        this.startHeight = startHeight * -1376818367;
        this.spinSpeed = spinSpeed * -2081324489;
        this.delay = delay * 842604711;
        this.angle = angle * 617534803;
        this.spread = spread * -3252987;
        this.lifeTime = lifeTime * 555147765;
        this.flags = flags * -852608179;
        this.moving = false;

        int animIdx;
        if ((animIdx = DefinitionIndex.loadDefinition(this.animId * -638019125).animIndex * 28936275) != -1) {
            this.animation = FloorOverlay.getFloorUnderlay(animIdx);
        } else {
            this.animation = null;
        }

    }

    /**
     * Steps with constant acceleration: height gains vz*t + g*t*t/2, then vz gains g*t. Example:
     * height 0, vz -4, gravity 0.8 and 1 tick give height -3.6 and vz -3.2.
     */
    final void advance(int ticks) {
        this.moving = true;
        this.posX += ticks * this.velX;
        this.posY += this.velY * ticks;
        this.height += ticks * 0.5D * this.gravity * ticks + ticks * this.velZ;
        this.velZ += this.gravity * ticks;
        // atan2 times 325.949 (2048/2π) maps angles onto 0..2047 after the 0x7ff mask. Facing adds
        // 1024, half a turn.
        this.facing = ((int) (Math.atan2(this.velX, this.velY) * 325.949D) + 1024 & 0x7ff) * 602370227;
        this.facingIndex = ((int) (Math.atan2(this.velZ, this.groundSpeed) * 325.949D) & 0x7ff) * 1907865837;
        if (this.animation != null) {
            this.frameTime += ticks * 353097167;

            // Spends the accumulated time frame by frame, so one large step can pass several
            // frames. Past the last frame the index is moved by the animation's loopOffset, and an
            // index still out of range resets to 0.
            while (this.frameTime * 630133039 > this.animation.frameLengths[this.frameIndex * 1167047727]) {
                this.frameTime -= this.animation.frameLengths[this.frameIndex * 1167047727] * 353097167;
                this.frameIndex -= 417133873;
                if (this.frameIndex * 1167047727 >= this.animation.frameIds.length) {
                    this.frameIndex -= this.animation.loopOffset * 424092745;
                    if (this.frameIndex * 1167047727 < 0 || this.frameIndex * 1167047727 >= this.animation.frameIds.length) {
                        this.frameIndex = 0;
                    }
                }
            }

        }
    }

    /**
     * Linear search over the three private chat modes. Returns null if no id matches.
     */
    public static PrivateChatMode findByType(int type) {
        PrivateChatMode[] values = new PrivateChatMode[]{PrivateChatMode.FIRST, PrivateChatMode.SECOND, PrivateChatMode.THIRD};

        for (int idx = 0; idx < 3; ++idx) {
            PrivateChatMode pt = values[idx];
            if (type == pt.id * 1330568289) {
                return pt;
            }
        }

        return null;
    }

    /**
     * Follows modelId links count times, where count comes from getShapeType of the definition's
     * resolved index. Count 0 or any missing link gives null. Example: count 2 returns the
     * definition two links away.
     */
    static ObjectDefinition resolveRoot(ObjectDefinition def) {
        int count;
        if ((count = ObjectDefinition.getShapeType(StreamMixer.resolveIndex(def))) == 0) {
            return null;
        } else {
            for (int step = 0; step < count; ++step) {
                if ((def = ComponentRegistry.lookup(def.modelId * -1588791493)) == null) {
                    return null;
                }
            }

            return def;
        }
    }

    /**
     * Marks as dirty each interface rectangle that overlaps the box. Because the comparisons are
     * strict, rectangles that only touch an edge stay unmarked: a rect at x 10 with width 5 does
     * not overlap a box starting at x 15.
     */
    static final void markOverlapping(int x, int y, int width, int height) {
        for (int idx = 0; idx < GameApplet.interfaceRectCount * -2099955589; ++idx) {
            if (GameApplet.rectX[idx] + GameApplet.rectWidth[idx] > x && GameApplet.rectX[idx] < x + width && GameApplet.rectY[idx] + GameApplet.rectHeight[idx] > y && GameApplet.rectY[idx] < height + y) {
                GameApplet.rectDirty[idx] = true;
            }
        }

    }
}
