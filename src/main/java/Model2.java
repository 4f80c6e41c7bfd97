/**
 * A lit model ready to draw: per-corner HSL colours, vertices that animation frames, quarter
 * turns and ground fitting move, and the projection of its faces into Rasterizer.pixels.
 */
public final class Model2 extends Renderable {

    /** The same as {@link #copyForAnimation}. */
    public final Model2 copy(boolean shareAlphas) { return this.copyForAnimation(shareAlphas); }

    /**
     * Number of vertices in use; every vertex loop stops here, and render and setTransform grow
     * the shared projection buffers when it exceeds their length.
     */
    public int vertexCount;
    /**
     * Model-space position of each vertex; Y grows downward, so points above the origin have
     * negative Y, which updateBounds and fitToTerrain rely on.
     */
    public int[] vertexX;
    public int[] vertexY;
    public int[] vertexZ;
    /**
     * Number of faces; faceA, faceB and faceC hold three corners for each.
     */
    public int faceCount;
    /**
     * Vertex indices of each face's corners, shared with the source and its copies and never
     * written in this class; the joining constructor builds fresh arrays with shifted indices
     * instead.
     */
    int[] faceA;
    int[] faceB;
    int[] faceC;
    /** Lit HSL of each face corner; faceColorC -1 marks a flat face drawn in faceColorA. */
    int[] faceColorA;
    int[] faceColorB;
    /**
     * A value of -2 here hides the face: drawFaces skips it before any colour is read.
     */
    int[] faceColorC;
    /**
     * Per-face alpha read unsigned as 0..255; 255 skips the face, and null means every face is
     * drawn with alpha 0. Copies may share this array, so a type 5 frame on a shared array changes
     * each model holding it.
     */
    byte[] faceAlphas;
    /** Texture of each face (-1 for none), and texture coordinates of its corners; null when untextured. */
    short[] faceTextures;
    /**
     * Three entries per face at f * 3 to f * 3 + 2, scaled by 65536; drawFaces multiplies by the
     * texture size and shifts right by 16, so 32768 on a 128-wide texture becomes texel 64.
     */
    int[] textureU;
    int[] textureV;
    int[] vertexLabels;
    int[] faceLabels;
    /**
     * Indexed by skeleton label; each entry lists the vertices (or, for faceGroups, the faces)
     * that label selects, and transform ignores labels past the end.
     */
    int[][] vertexGroups;
    int[][] faceGroups;
    /** 1 once the height has been measured, 0 after the vertices moved. */
    public int renderFlags;
    /**
     * Screen position and view depth of each vertex from the last render or setTransform; static
     * and shared by all models, so drawFaces must run straight after the projection that filled
     * them.
     */
    private static int[] projectedX = new int[4096];
    private static int[] projectedY = new int[4096];
    private static int[] projectedZ = new int[4096];
    /**
     * Shared sort buffer of packed depth and face keys, grown in drawFaces and never shrunk.
     */
    private static long[] faceOrder = new long[4096];
    /**
     * Pivot for rotate and scale transforms, set by type 0 and cleared at the start of each
     * applyFrame; being static, one frame's transforms must finish before another model's frame
     * begins.
     */
    private static int originX;
    private static int originY;
    private static int originZ;
    /**
     * While picking, faces under this screen point add their tag to SceneHits; tag -1 (projectiles
     * and spot graphics) offers nothing to click.
     */
    static boolean picking;
    /**
     * Screen point tested against each drawn face while picking is set.
     */
    static int pickX;
    static int pickY;

    /**
     * Copies the source's positions so frames can move them, but shares face indices, alphas,
     * labels and skin groups; the colour arrays start zeroed and textures stay null.
     */
    Model2(Model source) {
        this.vertexCount = source.vertexCount;
        this.vertexX = source.vertexX.clone();
        this.vertexY = source.vertexY.clone();
        this.vertexZ = source.vertexZ.clone();
        this.faceCount = source.faceCount;
        this.faceA = source.faceOrderA;
        this.faceB = source.faceOrderB;
        this.faceC = source.faceOrderC;
        this.faceColorA = new int[this.faceCount];
        this.faceColorB = new int[this.faceCount];
        this.faceColorC = new int[this.faceCount];
        this.faceAlphas = source.faceAlphas;
        this.vertexLabels = source.vertexSkinsA;
        this.faceLabels = source.faceSkins;
        // Builds the source's groups once, so every model made from that source shares the same
        // groups.
        if (source.vertexGroups == null) {
            source.prepareSkins();
        }
        this.vertexGroups = source.vertexGroups;
        this.faceGroups = source.faceGroups;
        this.sourceId = source.sourceId;
    }

    /**
     * Shares everything except the vertex arrays, which later moves change, and optionally the
     * alphas; renderFlags is copied so an already measured height stays valid.
     */
    private Model2(Model2 source, boolean shareAlphas) {
        this.vertexCount = source.vertexCount;
        this.vertexX = source.vertexX.clone();
        this.vertexY = source.vertexY.clone();
        this.vertexZ = source.vertexZ.clone();
        this.faceCount = source.faceCount;
        this.faceA = source.faceA;
        this.faceB = source.faceB;
        this.faceC = source.faceC;
        this.faceColorA = source.faceColorA;
        this.faceColorB = source.faceColorB;
        this.faceColorC = source.faceColorC;
        // A cloned alpha array lets a type 5 transform fade this copy alone; with shareAlphas the
        // source fades too.
        this.faceAlphas = shareAlphas || source.faceAlphas == null ? source.faceAlphas : source.faceAlphas.clone();
        this.faceTextures = source.faceTextures;
        this.textureU = source.textureU;
        this.textureV = source.textureV;
        this.vertexLabels = source.vertexLabels;
        this.faceLabels = source.faceLabels;
        this.vertexGroups = source.vertexGroups;
        this.faceGroups = source.faceGroups;
        this.sourceId = source.sourceId;
        this.renderFlags = source.renderFlags;
    }

    /** Joins lit parts into one model to draw, such as an actor and its spot animation; it cannot be animated. */
    Model2(Model2[] parts, int count) {
        // The first pass sums sizes and notes whether any part has alphas or textures, so the
        // optional arrays are made only when some part needs them.
        boolean alphas = false;
        boolean textured = false;
        for (int i = 0; i < count; i++) {
            this.vertexCount += parts[i].vertexCount;
            this.faceCount += parts[i].faceCount;
            alphas |= parts[i].faceAlphas != null;
            textured |= parts[i].faceTextures != null;
        }
        this.vertexX = new int[this.vertexCount];
        this.vertexY = new int[this.vertexCount];
        this.vertexZ = new int[this.vertexCount];
        this.faceA = new int[this.faceCount];
        this.faceB = new int[this.faceCount];
        this.faceC = new int[this.faceCount];
        this.faceColorA = new int[this.faceCount];
        this.faceColorB = new int[this.faceCount];
        this.faceColorC = new int[this.faceCount];
        // Parts without alphas leave their slots at 0 in the joined array.
        this.faceAlphas = alphas ? new byte[this.faceCount] : null;
        if (textured) {
            this.faceTextures = new short[this.faceCount];
            // Faces from untextured parts keep -1, so they draw with colours only.
            java.util.Arrays.fill(this.faceTextures, (short) -1);
            this.textureU = new int[this.faceCount * 3];
            this.textureV = new int[this.faceCount * 3];
        }
        // Running offsets where the next part's vertices and faces start.
        int vertices = 0;
        int faces = 0;
        for (int i = 0; i < count; i++) {
            Model2 part = parts[i];
            System.arraycopy(part.vertexX, 0, this.vertexX, vertices, part.vertexCount);
            System.arraycopy(part.vertexY, 0, this.vertexY, vertices, part.vertexCount);
            System.arraycopy(part.vertexZ, 0, this.vertexZ, vertices, part.vertexCount);
            for (int f = 0; f < part.faceCount; f++) {
                // Indices shift by the vertices already placed: after a 10-vertex part, the next
                // part's vertex 0 becomes 10.
                this.faceA[faces + f] = part.faceA[f] + vertices;
                this.faceB[faces + f] = part.faceB[f] + vertices;
                this.faceC[faces + f] = part.faceC[f] + vertices;
            }
            System.arraycopy(part.faceColorA, 0, this.faceColorA, faces, part.faceCount);
            System.arraycopy(part.faceColorB, 0, this.faceColorB, faces, part.faceCount);
            System.arraycopy(part.faceColorC, 0, this.faceColorC, faces, part.faceCount);
            if (part.faceAlphas != null) {
                System.arraycopy(part.faceAlphas, 0, this.faceAlphas, faces, part.faceCount);
            }
            if (part.faceTextures != null) {
                System.arraycopy(part.faceTextures, 0, this.faceTextures, faces, part.faceCount);
                System.arraycopy(part.textureU, 0, this.textureU, faces * 3, part.faceCount * 3);
                System.arraycopy(part.textureV, 0, this.textureV, faces * 3, part.faceCount * 3);
            }
            vertices += part.vertexCount;
            faces += part.faceCount;
        }
        // Only the first part's sourceId is kept; vertexGroups stays null, so applyFrame returns
        // at once for a joined model.
        this.sourceId = parts[0].sourceId;
    }

    /** A copy whose vertices (and alphas, unless shared) may be changed without touching this one. */
    public final Model2 copyForAnimation(boolean shareAlphas) {
        return new Model2(this, shareAlphas);
    }

    /**
     * Applies one frame of a frame set. Each transform names a skeleton group whose labels select
     * vertices: 0 sets the origin, 1 moves, 2 rotates and 3 scales about it, 5 changes face alpha.
     */
    public final void applyFrame(FrameSet frames, int frame) {
        // Frame -1 means no frame; a model without groups has nothing a frame could select.
        if (frames == null || frame == -1 || this.vertexGroups == null) {
            return;
        }
        FrameSequenceReader reader = frames.frames[frame];
        MapRegionData skeleton = reader.owner;
        // The pivot starts at zero each frame, so a rotate or scale before any type 0 turns about
        // the model origin.
        originX = originY = originZ = 0;
        for (int i = 0; i < reader.count; i++) {
            // One group index picks both the transform type (keys) and its labels (values).
            int group = reader.indices[i];
            this.transform(skeleton.keys[group], skeleton.values[group], reader.valuesA[i], reader.valuesB[i], reader.valuesC[i]);
        }
        // Vertices moved, so the next updateBounds must measure again.
        this.renderFlags = 0;
    }

    /**
     * dx, dy and dz mean different things by type: offsets for 0 and 1, angles for 2, factors over
     * 128 for 3, and for 5 only dx, an alpha step.
     */
    private void transform(int type, int[] labels, int dx, int dy, int dz) {
        if (type == 0) {
            // The pivot is the truncated mean of the selected vertices plus the offsets: x at 10
            // and 30 with dx 5 give originX 25.
            int count = 0;
            originX = originY = originZ = 0;
            for (int label : labels) {
                if (label < this.vertexGroups.length) {
                    for (int v : this.vertexGroups[label]) {
                        originX += this.vertexX[v];
                        originY += this.vertexY[v];
                        originZ += this.vertexZ[v];
                        count++;
                    }
                }
            }
            if (count > 0) {
                originX = originX / count + dx;
                originY = originY / count + dy;
                originZ = originZ / count + dz;
            } else {
                // With no vertex selected, the offsets themselves become the pivot.
                originX = dx;
                originY = dy;
                originZ = dz;
            }
        } else if (type == 5) {
            if (this.faceGroups != null && this.faceAlphas != null) {
                for (int label : labels) {
                    if (label < this.faceGroups.length) {
                        for (int f : this.faceGroups[label]) {
                            // Each unit of dx moves alpha by 8, clamped to 0..255: alpha 100 with
                            // dx -4 becomes 68.
                            int alpha = Math.max(0, Math.min(255, (this.faceAlphas[f] & 255) + dx * 8));
                            this.faceAlphas[f] = (byte) alpha;
                        }
                    }
                }
            }
        } else {
            for (int label : labels) {
                if (label >= this.vertexGroups.length) {
                    continue;
                }
                for (int v : this.vertexGroups[label]) {
                    if (type == 1) {
                        this.vertexX[v] += dx;
                        this.vertexY[v] += dy;
                        this.vertexZ[v] += dz;
                    } else if (type == 2) {
                        // Angles are 0..255, eight table steps each; roll, then pitch, then yaw.
                        int x = this.vertexX[v] - originX;
                        int y = this.vertexY[v] - originY;
                        int z = this.vertexZ[v] - originZ;
                        // dx turns about x, dy about y and dz about z; masking to 0..255 and
                        // multiplying by 8 gives an index from 0 to 2040, so 64 becomes 512.
                        int pitch = (dx & 255) * 8;
                        int yaw = (dy & 255) * 8;
                        int roll = (dz & 255) * 8;
                        int t;
                        if (roll != 0) {
                            // Each product is shifted right by 16 to drop the tables' fixed-point
                            // scale; an axis is skipped when its angle is zero.
                            t = y * Geometry.sinTable[roll] + x * Geometry.cosTable[roll] >> 16;
                            y = y * Geometry.cosTable[roll] - x * Geometry.sinTable[roll] >> 16;
                            x = t;
                        }
                        if (pitch != 0) {
                            t = y * Geometry.cosTable[pitch] - z * Geometry.sinTable[pitch] >> 16;
                            z = y * Geometry.sinTable[pitch] + z * Geometry.cosTable[pitch] >> 16;
                            y = t;
                        }
                        if (yaw != 0) {
                            t = z * Geometry.sinTable[yaw] + x * Geometry.cosTable[yaw] >> 16;
                            z = z * Geometry.cosTable[yaw] - x * Geometry.sinTable[yaw] >> 16;
                            x = t;
                        }
                        this.vertexX[v] = x + originX;
                        this.vertexY[v] = y + originY;
                        this.vertexZ[v] = z + originZ;
                    } else if (type == 3) {
                        // 128 keeps a distance from the pivot unchanged: x 30 with originX 10 and
                        // dx 256 becomes 50.
                        this.vertexX[v] = (this.vertexX[v] - originX) * dx / 128 + originX;
                        this.vertexY[v] = (this.vertexY[v] - originY) * dy / 128 + originY;
                        this.vertexZ[v] = (this.vertexZ[v] - originZ) * dz / 128 + originZ;
                    }
                }
            }
        }
    }

    /** A quarter turn: (x, z) becomes (z, -x). */
    public final void rotate90() {
        // Y is untouched, so the model keeps its height; (3, 5) becomes (5, -3).
        for (int v = 0; v < this.vertexCount; v++) {
            int x = this.vertexX[v];
            this.vertexX[v] = this.vertexZ[v];
            this.vertexZ[v] = -x;
        }
        this.renderFlags = 0;
    }

    /**
     * A half turn negates both horizontal axes and leaves Y alone.
     */
    public final void rotate180() {
        for (int v = 0; v < this.vertexCount; v++) {
            this.vertexX[v] = -this.vertexX[v];
            this.vertexZ[v] = -this.vertexZ[v];
        }
        this.renderFlags = 0;
    }

    public final void rotate270() {
        // (x, z) becomes (-z, x), undoing rotate90: (5, -3) returns to (3, 5).
        for (int v = 0; v < this.vertexCount; v++) {
            int z = this.vertexZ[v];
            this.vertexZ[v] = this.vertexX[v];
            this.vertexX[v] = -z;
        }
        this.renderFlags = 0;
    }

    /** Scales each axis by value / 128. */
    public final void scale(int x, int y, int z) {
        // Integer division truncates toward zero: x 3 at factor 64 becomes 1.
        for (int v = 0; v < this.vertexCount; v++) {
            this.vertexX[v] = this.vertexX[v] * x / 128;
            this.vertexY[v] = this.vertexY[v] * y / 128;
            this.vertexZ[v] = this.vertexZ[v] * z / 128;
        }
        this.renderFlags = 0;
    }

    /** Measures the height above the origin once after the vertices last moved. */
    public final void updateBounds() {
        // Skips the scan while nothing has moved since the last measure.
        if (this.renderFlags == 1) {
            return;
        }
        this.renderFlags = 1;
        // top starts at 0, so a model wholly at or below its origin measures 0.
        int top = 0;
        for (int v = 0; v < this.vertexCount; v++) {
            top = Math.min(top, this.vertexY[v]);
        }
        // The value stored here is what fitToTerrain reads back as height.
        this.sourceId = -top * -54955667;
    }

    /**
     * Moves the vertices onto the ground of the height map around (x, z), keeping each one's
     * height relative to y. With a shade limit above 0, only vertices whose depth below the top
     * (as a fraction times 65536 of the model height) is under the limit follow, and they follow
     * less the deeper they are. Returns a copy when copy is set, else this model.
     */
    public final Model2 fitToTerrain(int[][] heights, int x, int y, int z, boolean copy, int shadeLimit) {
        // Measures first so height matches the current vertices.
        this.updateBounds();
        // A copy shares alphas and every other array except the vertices, so only positions differ
        // afterwards.
        Model2 target = copy ? new Model2(this, true) : this;
        int height = this.sourceId * -695779227;
        for (int v = 0; v < this.vertexCount; v++) {
            int worldX = x + this.vertexX[v];
            int worldZ = z + this.vertexZ[v];
            // Tiles are 128 units wide; the low 7 bits give the position inside the tile.
            int tileX = worldX >> 7;
            int tileZ = worldZ >> 7;
            // Vertices off the map, or in the last row or column with no neighbour to blend, keep
            // their height.
            if (worldX < 0 || worldZ < 0 || tileX + 1 >= heights.length || tileZ + 1 >= heights[0].length) {
                continue;
            }
            int fracX = worldX & 127;
            int fracZ = worldZ & 127;
            // Blends the four corner heights along x, then along z: corners 0 and 128 along x at
            // fracX 64 give 64.
            int ground = (heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7) * (128 - fracZ)
                    + (heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7) * fracZ >> 7;
            if (shadeLimit == 0) {
                // The vertex keeps its offset from y: at -20 with ground 300 and y 280 it ends at
                // 0.
                target.vertexY[v] = this.vertexY[v] + ground - y;
            } else if (height > 0) {
                // depth is 0 at the base and 65536 at the top; a vertex under the limit moves by
                // (limit - depth) / limit of the ground offset, so limit 32768 and depth 16384
                // move it half way.
                int depth = (-this.vertexY[v] << 16) / height;
                if (depth < shadeLimit) {
                    target.vertexY[v] = this.vertexY[v] + (ground - y) * (shadeLimit - depth) / shadeLimit;
                }
            }
        }
        // The target's vertices changed, so its height must be measured again.
        target.renderFlags = 0;
        return target;
    }

    /**
     * Draws the model. orientation turns it about its vertical axis; x, y, z place it relative to
     * the camera, whose yaw and pitch are given as sine and cosine. Faces are filled far to near.
     */
    final void render(int orientation, int pitchSin, int pitchCos, int yawSin, int yawCos, int x, int y, int z, int tag) {
        // Buffers grow to fit the largest model drawn and never shrink.
        if (this.vertexCount > projectedX.length) {
            projectedX = new int[this.vertexCount];
            projectedY = new int[this.vertexCount];
            projectedZ = new int[this.vertexCount];
        }
        // Orientation is masked into the 2048-entry tables, so any int is accepted.
        int sin = Geometry.sinTable[orientation & 2047];
        int cos = Geometry.cosTable[orientation & 2047];
        for (int v = 0; v < this.vertexCount; v++) {
            int vx = this.vertexX[v];
            int vy = this.vertexY[v];
            int vz = this.vertexZ[v];
            if (orientation != 0) {
                int t = vz * sin + vx * cos >> 16;
                vz = vz * cos - vx * sin >> 16;
                vx = t;
            }
            // Moves the model relative to the camera, then turns it by camera yaw and then pitch.
            vx += x;
            vy += y;
            vz += z;
            int t = vz * yawSin + vx * yawCos >> 16;
            vz = vz * yawCos - vx * yawSin >> 16;
            vx = t;
            t = vy * pitchCos - vz * pitchSin >> 16;
            vz = vy * pitchSin + vz * pitchCos >> 16;
            vy = t;
            projectedZ[v] = vz;
            // Points nearer than 50 keep stale screen positions; drawFaces skips every face with
            // such a corner, so they are never read. Shifting by 9 divides by depth over 512: x
            // 100 at depth 512 lands 100 pixels right of centerX.
            if (vz >= 50) {
                projectedX[v] = Geometry.centerX + (vx << 9) / vz;
                projectedY[v] = Geometry.centerY + (vy << 9) / vz;
            }
        }
        this.drawFaces(tag);
    }

    /**
     * Draws the model for an icon: orientation turns it about its vertical axis, then roll (about
     * z) and yaw (about y) are applied, it is moved by (x, y, z), and the view is pitched (about x)
     * as the scene camera is, so an offset of zoom * (sin, cos) of the pitch lands at distance zoom.
     */
    final void setTransform(int orientation, int yaw, int roll, int pitch, int x, int y, int z) {
        if (this.vertexCount > projectedX.length) {
            projectedX = new int[this.vertexCount];
            projectedY = new int[this.vertexCount];
            projectedZ = new int[this.vertexCount];
        }
        for (int v = 0; v < this.vertexCount; v++) {
            int vx = this.vertexX[v];
            int vy = this.vertexY[v];
            int vz = this.vertexZ[v];
            int t;
            if (orientation != 0) {
                t = vz * Geometry.sinTable[orientation & 2047] + vx * Geometry.cosTable[orientation & 2047] >> 16;
                vz = vz * Geometry.cosTable[orientation & 2047] - vx * Geometry.sinTable[orientation & 2047] >> 16;
                vx = t;
            }
            if (roll != 0) {
                t = vy * Geometry.sinTable[roll & 2047] + vx * Geometry.cosTable[roll & 2047] >> 16;
                vy = vy * Geometry.cosTable[roll & 2047] - vx * Geometry.sinTable[roll & 2047] >> 16;
                vx = t;
            }
            if (yaw != 0) {
                t = vz * Geometry.sinTable[yaw & 2047] + vx * Geometry.cosTable[yaw & 2047] >> 16;
                vz = vz * Geometry.cosTable[yaw & 2047] - vx * Geometry.sinTable[yaw & 2047] >> 16;
                vx = t;
            }
            vx += x;
            vy += y;
            vz += z;
            // Pitch comes after the move, so it tilts about the view origin as render's pitch
            // does.
            if (pitch != 0) {
                t = vy * Geometry.cosTable[pitch & 2047] - vz * Geometry.sinTable[pitch & 2047] >> 16;
                vz = vy * Geometry.sinTable[pitch & 2047] + vz * Geometry.cosTable[pitch & 2047] >> 16;
                vy = t;
            }
            projectedZ[v] = vz;
            if (vz >= 50) {
                projectedX[v] = Geometry.centerX + (vx << 9) / vz;
                projectedY[v] = Geometry.centerY + (vy << 9) / vz;
            }
        }
        // Tag 0 is passed, not -1.
        this.drawFaces(0);
    }

    // Fills the projected faces far to near; faces with a corner behind the near plane are skipped.
    private void drawFaces(int tag) {
        // Sorting depth (high bits) with the face index (low bits) orders faces near to far;
        // walking the sorted keys backwards draws them far to near.
        if (faceOrder.length < this.faceCount) {
            faceOrder = new long[this.faceCount];
        }
        long[] order = faceOrder;
        for (int f = 0; f < this.faceCount; f++) {
            // The depth sum goes in the high 32 bits and the face index in the low bits; depths
            // summing to 900 for face 7 give 900 << 32 | 7, and equal depths order by index, so
            // among ties the higher index is drawn first.
            order[f] = (long) (projectedZ[this.faceA[f]] + projectedZ[this.faceB[f]] + projectedZ[this.faceC[f]]) << 32 | f;
        }
        java.util.Arrays.sort(order, 0, this.faceCount);
        for (int k = this.faceCount - 1; k >= 0; k--) {
            // The cast keeps the low 32 bits, the face index.
            int f = (int) order[k];
            int a = this.faceA[f];
            int b = this.faceB[f];
            int c = this.faceC[f];
            // Faces crossing the near plane are dropped whole rather than clipped.
            if (projectedZ[a] < 50 || projectedZ[b] < 50 || projectedZ[c] < 50) {
                continue;
            }
            int alpha = this.faceAlphas == null ? 0 : this.faceAlphas[f] & 255;
            // Alpha 255 draws nothing, and -2 marks a hidden face.
            if (alpha == 255 || this.faceColorC[f] == -2) {
                continue;
            }
            // The triangle fillers read this shared setting; it is set again for every face and
            // reset to 0 after the loop.
            Geometry.alpha = alpha;
            int colorA = this.faceColorA[f];
            boolean flat = this.faceColorC[f] == -1;
            int colorB = flat ? colorA : this.faceColorB[f];
            int colorC = flat ? colorA : this.faceColorC[f];
            int[] texels = null;
            // Textures are used only when a loader is present; otherwise the face draws with its
            // colours.
            if (this.faceTextures != null && this.faceTextures[f] != -1 && Geometry.textureLoader != null) {
                texels = Geometry.textureLoader.getChildIds(this.faceTextures[f]);
                if (texels == null) {
                    // Until its pixels load, a texture is drawn in its average colour.
                    int average = Geometry.textureLoader.getSize(this.faceTextures[f]);
                    colorA = Model.applyLightness(average, colorA * 2);
                    colorB = Model.applyLightness(average, colorB * 2);
                    colorC = Model.applyLightness(average, colorC * 2);
                }
            }
            if (texels != null) {
                // 4096 texels is a 64 by 64 texture; any other length is treated as 128 wide.
                int size = texels.length == 4096 ? 64 : 128;
                Geometry.fillTexturedTriangle(projectedY[a], projectedY[b], projectedY[c], projectedX[a], projectedX[b], projectedX[c],
                        colorA, colorB, colorC, (int) ((long) this.textureU[f * 3] * size >> 16),
                        (int) ((long) this.textureU[f * 3 + 1] * size >> 16), (int) ((long) this.textureU[f * 3 + 2] * size >> 16),
                        (int) ((long) this.textureV[f * 3] * size >> 16), (int) ((long) this.textureV[f * 3 + 1] * size >> 16),
                        (int) ((long) this.textureV[f * 3 + 2] * size >> 16), texels);
            } else {
                Geometry.fillTriangle(projectedY[a], projectedY[b], projectedY[c], projectedX[a], projectedX[b], projectedX[c],
                        colorA, colorB, colorC);
            }
            // Tested after drawing, so the tag is offered once for each face covering the point.
            if (picking && tag != -1 && inside(pickX, pickY, projectedX[a], projectedY[a], projectedX[b], projectedY[b], projectedX[c], projectedY[c])) {
                SceneHits.add(tag);
            }
        }
        // Resets the shared setting so later drawing is not affected by this model's last face.
        Geometry.alpha = 0;
    }

    /** Whether the point lies in the screen triangle, whichever way it winds. */
    static boolean inside(int px, int py, int x1, int y1, int x2, int y2, int x3, int y3) {
        // Each value is a cross product of the point against one edge; the point is inside unless
        // the signs disagree, so a point on an edge counts. Longs keep the products from
        // overflowing. For (0,0), (10,0), (0,10) and point (2,2) the values are 20, 60 and 20.
        long d1 = (long) (px - x2) * (y1 - y2) - (long) (x1 - x2) * (py - y2);
        long d2 = (long) (px - x3) * (y2 - y3) - (long) (x2 - x3) * (py - y3);
        long d3 = (long) (px - x1) * (y3 - y1) - (long) (x3 - x1) * (py - y1);
        boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
        return !(negative && positive);
    }

    @Override
    protected final Model2 getSource() {
        return this;
    }
}
