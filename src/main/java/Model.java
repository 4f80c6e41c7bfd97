/**
 * Unlit model data as decoded from the model archive. It is merged, recoloured and transformed
 * while loc and item models are built, and light() turns it into a drawable Model2.
 */
public class Model extends Renderable {

    public int vertexCount;
    public int[] vertexX;
    public int[] vertexY;
    public int[] vertexZ;
    public int faceCount;
    /** The three vertex indices of each face. */
    public int[] faceOrderA;
    public int[] faceOrderB;
    public int[] faceOrderC;
    /** Bit 0: flat shaded, bit 1: textured. Null means every face is smooth and plain. */
    public byte[] faceTypes;
    /**
     * Present only when the footer's priority byte is 255.
     */
    public byte[] facePriorities;
    /**
     * hideMarkedFaces sets an entry to -1 to hide that face.
     */
    public byte[] faceAlphas;
    /** HSL colour of each face. */
    public short[] faceColorB;
    /** Texture id of each face, -1 for none. */
    public short[] faceTextureA;
    /** Texture triangle of each face. */
    public byte[] faceTextureB;
    /** Texture triangle corners. */
    public short[] faceFlags;
    /**
     * The second and third corners of each texture triangle; faceFlags holds the first, and
     * mapTexture reads them as P, M and N.
     */
    public short[] faceLabels;
    public short[] faceLabelsB;
    /** Animation label of each vertex and of each face. */
    public int[] vertexSkinsA;
    /**
     * Filled only when the footer's face-skin flag is 1.
     */
    public int[] faceSkins;
    /** Second vertex label set, kept with the model. */
    public int[] vertexSkinsB;
    /** Vertex and face indices grouped by label, built by prepareSkins. */
    public int[][] vertexGroups;
    /**
     * group() puts the indices with label L in entry L, in ascending order.
     */
    public int[][] faceGroups;
    /** Vertex normals, four values (x, y, z, face count) per vertex. */
    public int[] lightFlags;
    /** Face normals, three values per face, for flat faces. */
    public int[] lightIntensity;
    /** Vertex normals after merging with neighbouring models; null until merged. */
    public int[] lightParams;
    /**
     * Both decoding constructors set 64 and 768, and getSource lights with these values.
     */
    public short ambient;
    public short contrast;
    public int boundsMinX;
    public int boundsMaxX;
    public int boundsMinY;
    public int boundsMaxY;
    public int boundsMinZ;
    public int boundsMaxZ;
    /**
     * The largest distance from the y axis, so x and z count and y does not.
     */
    public int boundsRadius;
    /** 1 once the bounds below have been computed, 0 after a vertex change. */
    public int boundsOriginX;
    public int extentMinX;
    public int extentMaxX;
    public int extentMinZ;
    public int extentMaxZ;
    /**
     * Incremented on every mergeNormals call, so each merge marks with a new value.
     */
    private static int mergeStamp;
    private int[] mergeMarks;
    /**
     * The lit model that getSource caches. updateBounds clears it, so moving the vertices relights
     * it.
     */
    private Model2 litForScene;

    Model() {
    }

    /** Decodes one model file; the layout's counts and flags are in its last 18 bytes. */
    Model(byte[] data) {
        PacketBuffer footer = new PacketBuffer(data);
        // The footer starts 18 bytes before the end, so a 1000-byte file is read from byte 982.
        footer.offset = (data.length - 18) * 1303963473;
        this.vertexCount = footer.readUnsignedShort();
        this.faceCount = footer.readUnsignedShort();
        // The count of texture triangles, each stored as three shorts, which is six bytes.
        int texCount = footer.readUnsignedByte();
        int hasTypes = footer.readUnsignedByte();
        // Only 255 adds a per-face priority stream. Any other value adds no stream and is not
        // kept.
        int priority = footer.readUnsignedByte();
        int hasAlphas = footer.readUnsignedByte();
        int hasFaceSkins = footer.readUnsignedByte();
        int hasVertexSkins = footer.readUnsignedByte();
        // The smart-coded streams vary in size, so their byte lengths come from the footer and not
        // from the counts.
        int xLength = footer.readUnsignedShort();
        int yLength = footer.readUnsignedShort();
        int zLength = footer.readUnsignedShort();
        int faceLength = footer.readUnsignedShort();
        // Each stream starts where the one before it ends.
        int flagsAt = 0;
        // With 10 vertices, 20 faces and only the types stream present: compress starts at 10;
        // priorities, face skins and types start at 30; vertex skins, alphas and faces start at
        // 50.
        int compressAt = flagsAt + this.vertexCount;
        int priorityAt = compressAt + this.faceCount;
        int faceSkinsAt = priorityAt + (priority == 255 ? this.faceCount : 0);
        int typesAt = faceSkinsAt + (hasFaceSkins == 1 ? this.faceCount : 0);
        int vertexSkinsAt = typesAt + (hasTypes == 1 ? this.faceCount : 0);
        int alphasAt = vertexSkinsAt + (hasVertexSkins == 1 ? this.vertexCount : 0);
        int facesAt = alphasAt + (hasAlphas == 1 ? this.faceCount : 0);
        int colorsAt = facesAt + faceLength;
        // Colours take two bytes per face.
        int texturesAt = colorsAt + this.faceCount * 2;
        int xAt = texturesAt + texCount * 6;
        int yAt = xAt + xLength;
        int zAt = yAt + yLength;
        this.vertexX = new int[this.vertexCount];
        this.vertexY = new int[this.vertexCount];
        this.vertexZ = new int[this.vertexCount];
        this.faceOrderA = new int[this.faceCount];
        this.faceOrderB = new int[this.faceCount];
        this.faceOrderC = new int[this.faceCount];
        this.faceColorB = new short[this.faceCount];
        // Streams the footer marks absent leave their arrays null, and later code checks for null
        // before use.
        if (hasVertexSkins == 1) {
            this.vertexSkinsA = new int[this.vertexCount];
        }
        if (hasTypes == 1) {
            this.faceTypes = new byte[this.faceCount];
            this.faceTextureA = new short[this.faceCount];
            this.faceTextureB = new byte[this.faceCount];
        }
        if (priority == 255) {
            this.facePriorities = new byte[this.faceCount];
        }
        if (hasAlphas == 1) {
            this.faceAlphas = new byte[this.faceCount];
        }
        if (hasFaceSkins == 1) {
            this.faceSkins = new int[this.faceCount];
        }
        // Each stream gets its own reader at its own start, so the interleaved loops below can
        // read several streams at once.
        PacketBuffer flags = at(data, flagsAt);
        PacketBuffer xs = at(data, xAt);
        PacketBuffer ys = at(data, yAt);
        PacketBuffer zs = at(data, zAt);
        // This reader exists even when there are no vertex skins, but it is read only when the
        // flag is 1.
        PacketBuffer skins = at(data, vertexSkinsAt);
        int lastX = 0;
        int lastY = 0;
        int lastZ = 0;
        // Vertices are deltas from the previous one; flag bits say which axes changed.
        for (int v = 0; v < this.vertexCount; v++) {
            int mask = flags.readUnsignedByte();
            // With mask 5 only x and z read a delta: lastX 10 and a delta of -3 give x 7, while y
            // repeats the previous vertex's value.
            this.vertexX[v] = lastX += (mask & 1) != 0 ? xs.readSmartSigned() : 0;
            this.vertexY[v] = lastY += (mask & 2) != 0 ? ys.readSmartSigned() : 0;
            this.vertexZ[v] = lastZ += (mask & 4) != 0 ? zs.readSmartSigned() : 0;
            if (hasVertexSkins == 1) {
                this.vertexSkinsA[v] = skins.readUnsignedByte();
            }
        }
        PacketBuffer colors = at(data, colorsAt);
        PacketBuffer types = at(data, typesAt);
        PacketBuffer priorities = at(data, priorityAt);
        PacketBuffer alphas = at(data, alphasAt);
        PacketBuffer faceSkinData = at(data, faceSkinsAt);
        for (int f = 0; f < this.faceCount; f++) {
            // The colour is read first because a textured face moves it into faceTextureA.
            this.faceColorB[f] = (short) colors.readUnsignedShort();
            if (hasTypes == 1) {
                int type = types.readUnsignedByte();
                // Bit 1 marks a textured face; the colour then names the texture.
                this.faceTypes[f] = (byte) (type & 1);
                // -1 is the default; only a textured face gets a real texture id.
                this.faceTextureA[f] = -1;
                if ((type & 2) != 0) {
                    this.faceTypes[f] |= 2;
                    // Type 10 is a smooth face (bit 0 clear) that is textured (bit 1 set) with
                    // triangle 10 >> 2 = 2.
                    this.faceTextureB[f] = (byte) (type >> 2);
                    this.faceTextureA[f] = this.faceColorB[f];
                    // A textured face's colour becomes 127, the lightness light() also uses for
                    // textured faces.
                    this.faceColorB[f] = 127;
                }
            }
            if (priority == 255) {
                this.facePriorities[f] = (byte) priorities.readUnsignedByte();
            }
            if (hasAlphas == 1) {
                this.faceAlphas[f] = (byte) alphas.readUnsignedByte();
            }
            if (hasFaceSkins == 1) {
                this.faceSkins[f] = faceSkinData.readUnsignedByte();
            }
        }
        PacketBuffer faces = at(data, facesAt);
        PacketBuffer compress = at(data, compressAt);
        // Strip state carries over from face to face, and last is always the most recent index
        // read.
        int a = 0;
        int b = 0;
        int c = 0;
        int last = 0;
        // Strips share edges with the face before: type 1 reads three indices, 2 to 4 reuse two.
        for (int f = 0; f < this.faceCount; f++) {
            // A kind other than 1 to 4 reads nothing and repeats the previous face's three
            // indices.
            int kind = compress.readUnsignedByte();
            if (kind == 1) {
                // With last 5 and deltas 1, 2 and -1 this gives a 6, b 8 and c 7, and last becomes
                // 7.
                a = faces.readSmartSigned() + last;
                b = faces.readSmartSigned() + a;
                c = faces.readSmartSigned() + b;
                last = c;
            } else if (kind == 2) {
                // Kind 2 keeps a and shifts c into b. After the face above, a delta of 2 gives the
                // face 6, 7, 9.
                b = c;
                c = last = faces.readSmartSigned() + last;
            } else if (kind == 3) {
                // Kind 3 keeps b and shifts c into a.
                a = c;
                c = last = faces.readSmartSigned() + last;
            } else if (kind == 4) {
                // Kind 4 swaps a and b, which reverses the shared edge, then reads a new c.
                int swap = a;
                a = b;
                b = swap;
                c = last = faces.readSmartSigned() + last;
            }
            this.faceOrderA[f] = a;
            this.faceOrderB[f] = b;
            this.faceOrderC[f] = c;
        }
        PacketBuffer textures = at(data, texturesAt);
        // Allocated even for zero texture triangles, so these arrays are never null after
        // decoding.
        this.faceFlags = new short[texCount];
        this.faceLabels = new short[texCount];
        this.faceLabelsB = new short[texCount];
        for (int t = 0; t < texCount; t++) {
            this.faceFlags[t] = (short) textures.readUnsignedShort();
            this.faceLabels[t] = (short) textures.readUnsignedShort();
            this.faceLabelsB[t] = (short) textures.readUnsignedShort();
        }
        this.ambient = 64;
        this.contrast = 768;
    }

    private static PacketBuffer at(byte[] data, int offset) {
        // Each call makes a separate reader whose position moves independently of the others.
        PacketBuffer buffer = new PacketBuffer(data);
        buffer.offset = offset * 1303963473;
        return buffer;
    }

    /** Joins the parts into one model; null parts are skipped. */
    Model(Model[] parts, int count) {
        // The first pass only counts vertices, faces and texture triangles, and notes which
        // optional streams any part has.
        int textureCount = 0;
        for (int i = 0; i < count; i++) {
            Model part = parts[i];
            if (part != null) {
                this.vertexCount += part.vertexCount;
                this.faceCount += part.faceCount;
                if (part.faceFlags != null) textureCount += part.faceFlags.length;
                // A zero-length array only records that some part has this stream; it is replaced
                // at full size below.
                if (part.faceTypes != null) this.faceTypes = new byte[0];
                if (part.facePriorities != null) this.facePriorities = new byte[0];
                if (part.faceAlphas != null) this.faceAlphas = new byte[0];
                if (part.faceSkins != null) this.faceSkins = new int[0];
                if (part.vertexSkinsA != null) this.vertexSkinsA = new int[0];
            }
        }
        this.vertexX = new int[this.vertexCount];
        this.vertexY = new int[this.vertexCount];
        this.vertexZ = new int[this.vertexCount];
        this.faceOrderA = new int[this.faceCount];
        this.faceOrderB = new int[this.faceCount];
        this.faceOrderC = new int[this.faceCount];
        this.faceColorB = new short[this.faceCount];
        // faceTextureA and faceTextureB are always allocated here, so the merged model always has
        // them.
        this.faceTextureA = new short[this.faceCount];
        this.faceTextureB = new byte[this.faceCount];
        this.faceFlags = new short[textureCount];
        this.faceLabels = new short[textureCount];
        this.faceLabelsB = new short[textureCount];
        // A stream no part had stays null.
        this.faceTypes = this.faceTypes != null ? new byte[this.faceCount] : null;
        this.facePriorities = this.facePriorities != null ? new byte[this.faceCount] : null;
        this.faceAlphas = this.faceAlphas != null ? new byte[this.faceCount] : null;
        this.faceSkins = this.faceSkins != null ? new int[this.faceCount] : null;
        this.vertexSkinsA = this.vertexSkinsA != null ? new int[this.vertexCount] : null;
        // These are running offsets into the merged arrays: vertices, faces and texture triangles
        // copied so far.
        int vertices = 0;
        int faces = 0;
        int textures = 0;
        for (int i = 0; i < count; i++) {
            Model part = parts[i];
            if (part == null) {
                continue;
            }
            for (int v = 0; v < part.vertexCount; v++) {
                this.vertexX[vertices + v] = part.vertexX[v];
                this.vertexY[vertices + v] = part.vertexY[v];
                this.vertexZ[vertices + v] = part.vertexZ[v];
                // A part without vertex skins leaves zeros in its range of the merged array.
                if (this.vertexSkinsA != null && part.vertexSkinsA != null) {
                    this.vertexSkinsA[vertices + v] = part.vertexSkinsA[v];
                }
            }
            for (int f = 0; f < part.faceCount; f++) {
                int at = faces + f;
                // Indices shift by the vertices copied before this part: after a 12-vertex part,
                // index 3 becomes 15.
                this.faceOrderA[at] = part.faceOrderA[f] + vertices;
                this.faceOrderB[at] = part.faceOrderB[f] + vertices;
                this.faceOrderC[at] = part.faceOrderC[f] + vertices;
                this.faceColorB[at] = part.faceColorB[f];
                // Parts without textures fill -1, meaning no texture.
                this.faceTextureA[at] = part.faceTextureA != null ? part.faceTextureA[f] : -1;
                if (part.faceTextureB != null) {
                    // A triangle outside the part's own list stays outside the merged one, so
                    // that face keeps mapping over its own corners.
                    int triangle = part.faceTextureB[f] & 255;
                    // An in-range triangle shifts by the triangles already copied, so triangle 1
                    // after four earlier ones becomes 5.
                    this.faceTextureB[at] = (byte) (part.faceFlags != null && triangle < part.faceFlags.length ? triangle + textures : 255);
                }
                if (this.faceTypes != null && part.faceTypes != null) this.faceTypes[at] = part.faceTypes[f];
                if (this.facePriorities != null && part.facePriorities != null) this.facePriorities[at] = part.facePriorities[f];
                if (this.faceAlphas != null && part.faceAlphas != null) this.faceAlphas[at] = part.faceAlphas[f];
                if (this.faceSkins != null && part.faceSkins != null) this.faceSkins[at] = part.faceSkins[f];
            }
            if (part.faceFlags != null) {
                for (int t = 0; t < part.faceFlags.length; t++) {
                    // Texture triangle corners are vertex indices, so they shift by the vertex
                    // offset, not by the triangle offset.
                    this.faceFlags[textures + t] = (short) (part.faceFlags[t] + vertices);
                    this.faceLabels[textures + t] = (short) (part.faceLabels[t] + vertices);
                    this.faceLabelsB[textures + t] = (short) (part.faceLabelsB[t] + vertices);
                }
                textures += part.faceFlags.length;
            }
            vertices += part.vertexCount;
            faces += part.faceCount;
        }
        this.ambient = 64;
        this.contrast = 768;
    }

    /**
     * Copies a model; each flag keeps that part shared with the source instead of copied: the
     * vertices, the colours, the textures and the alphas.
     */
    Model(Model source, boolean shareVertices, boolean shareColors, boolean shareTextures, boolean shareAlphas) {
        this.vertexCount = source.vertexCount;
        this.faceCount = source.faceCount;
        // Shared arrays are the same objects, so translating a copy made with shareVertices also
        // moves the source's vertices.
        if (shareVertices) {
            this.vertexX = source.vertexX;
            this.vertexY = source.vertexY;
            this.vertexZ = source.vertexZ;
        } else {
            this.vertexX = source.vertexX.clone();
            this.vertexY = source.vertexY.clone();
            this.vertexZ = source.vertexZ.clone();
        }
        // With shareColors, recolor on the copy also changes the source.
        this.faceColorB = shareColors ? source.faceColorB : source.faceColorB.clone();
        // A null texture or alpha array stays null whatever the flag is.
        this.faceTextureA = shareTextures || source.faceTextureA == null ? source.faceTextureA : source.faceTextureA.clone();
        this.faceAlphas = shareAlphas || source.faceAlphas == null ? source.faceAlphas : source.faceAlphas.clone();
        // faceOrderA and faceOrderC follow shareVertices because mirror swaps them. faceOrderB is
        // always shared, since nothing in this class writes it.
        this.faceOrderA = shareVertices ? source.faceOrderA : source.faceOrderA.clone();
        this.faceOrderB = source.faceOrderB;
        this.faceOrderC = shareVertices ? source.faceOrderC : source.faceOrderC.clone();
        // The remaining arrays are always shared. Bounds and normals are not copied, so prepare
        // and finalizeModel run again on the copy.
        this.faceTypes = source.faceTypes;
        this.facePriorities = source.facePriorities;
        this.faceTextureB = source.faceTextureB;
        this.faceFlags = source.faceFlags;
        this.faceLabels = source.faceLabels;
        this.faceLabelsB = source.faceLabelsB;
        this.vertexSkinsA = source.vertexSkinsA;
        this.vertexSkinsB = source.vertexSkinsB;
        this.faceSkins = source.faceSkins;
        this.vertexGroups = source.vertexGroups;
        this.faceGroups = source.faceGroups;
        this.ambient = source.ambient;
        this.contrast = source.contrast;
    }

    /** Loads and decodes a model file, or returns null while it is not available. */
    static Model load(Archive archive, int group, int file) {
        byte[] data = archive.getFile(group, file);
        return data == null ? null : new Model(data);
    }

    public final void recolor(short from, short to) {
        // Only colours change, so bounds and normals stay valid. A lit model that getSource has
        // already cached keeps the old colours.
        for (int f = 0; f < this.faceCount; f++) {
            if (this.faceColorB[f] == from) {
                this.faceColorB[f] = to;
            }
        }
    }

    public final void retexture(short from, short to) {
        // A model without a texture array is left as it is.
        if (this.faceTextureA != null) {
            for (int f = 0; f < this.faceCount; f++) {
                if (this.faceTextureA[f] == from) {
                    this.faceTextureA[f] = to;
                }
            }
        }
    }

    /** Mirrors the model across the z = 0 plane, keeping its faces outward. */
    public final void mirror() {
        for (int v = 0; v < this.vertexCount; v++) {
            // Negating z reverses the winding of every face. Swapping A and C turns it back, so
            // the face normals still point outward.
            this.vertexZ[v] = -this.vertexZ[v];
        }
        for (int f = 0; f < this.faceCount; f++) {
            int a = this.faceOrderA[f];
            this.faceOrderA[f] = this.faceOrderC[f];
            this.faceOrderC[f] = a;
        }
        this.updateBounds();
    }

    /** Scales each axis by value / 128. */
    public final void scale(int x, int y, int z) {
        for (int v = 0; v < this.vertexCount; v++) {
            // 128 keeps a coordinate, and 64 halves it: 100 becomes 50, and -3 becomes -1 because
            // division rounds toward zero.
            this.vertexX[v] = this.vertexX[v] * x / 128;
            this.vertexY[v] = this.vertexY[v] * y / 128;
            this.vertexZ[v] = this.vertexZ[v] * z / 128;
        }
        this.updateBounds();
    }

    public final void translate(int x, int y, int z) {
        for (int v = 0; v < this.vertexCount; v++) {
            this.vertexX[v] += x;
            this.vertexY[v] += y;
            this.vertexZ[v] += z;
        }
        this.updateBounds();
    }

    /** Marks the bounds stale after the vertices moved. */
    public final void updateBounds() {
        // Normals and the cached lit model come from the vertices, so they are dropped with the
        // bounds.
        this.litForScene = null;
        this.boundsOriginX = 0;
        this.lightFlags = null;
        this.lightIntensity = null;
        this.lightParams = null;
    }

    /** Computes the bounds and extents once after the vertices last changed. */
    public final void prepare() {
        // A nonzero boundsOriginX means the bounds are current. updateBounds resets it to 0.
        if (this.boundsOriginX != 0) {
            return;
        }
        this.boundsOriginX = 1;
        // These start values are beaten by any real vertex. With no vertices they are replaced by
        // zeros below.
        this.boundsMinX = this.boundsMinY = this.boundsMinZ = 999999;
        this.boundsMaxX = this.boundsMaxY = this.boundsMaxZ = -999999;
        int radius = 0;
        for (int v = 0; v < this.vertexCount; v++) {
            this.boundsMinX = Math.min(this.boundsMinX, this.vertexX[v]);
            this.boundsMaxX = Math.max(this.boundsMaxX, this.vertexX[v]);
            this.boundsMinY = Math.min(this.boundsMinY, this.vertexY[v]);
            this.boundsMaxY = Math.max(this.boundsMaxY, this.vertexY[v]);
            this.boundsMinZ = Math.min(this.boundsMinZ, this.vertexZ[v]);
            this.boundsMaxZ = Math.max(this.boundsMaxZ, this.vertexZ[v]);
            // This is the squared distance in x and z only: a vertex at x 30, z 40 gives 2500, so
            // the radius is 50.
            radius = Math.max(radius, this.vertexX[v] * this.vertexX[v] + this.vertexZ[v] * this.vertexZ[v]);
        }
        if (this.vertexCount == 0) {
            this.boundsMinX = this.boundsMaxX = this.boundsMinY = this.boundsMaxY = this.boundsMinZ = this.boundsMaxZ = 0;
        }
        this.boundsRadius = (int) Math.sqrt(radius);
        this.extentMinX = this.boundsMinX;
        this.extentMaxX = this.boundsMaxX;
        this.extentMinZ = this.boundsMinZ;
        this.extentMaxZ = this.boundsMaxZ;
        // The height above the origin is kept where every renderable keeps it.
        this.sourceId = -this.boundsMinY * -54955667;
    }

    /** Computes vertex and face normals, scaled to length 256. */
    public final void finalizeModel() {
        // The normals are built once. updateBounds clears lightFlags to force a rebuild.
        if (this.lightFlags != null) {
            return;
        }
        this.lightFlags = new int[this.vertexCount * 4];
        this.lightIntensity = new int[this.faceCount * 3];
        for (int f = 0; f < this.faceCount; f++) {
            int a = this.faceOrderA[f];
            int b = this.faceOrderB[f];
            int c = this.faceOrderC[f];
            // The face normal is the cross product of edges a to b and a to c.
            int ux = this.vertexX[b] - this.vertexX[a];
            int uy = this.vertexY[b] - this.vertexY[a];
            int uz = this.vertexZ[b] - this.vertexZ[a];
            int wx = this.vertexX[c] - this.vertexX[a];
            int wy = this.vertexY[c] - this.vertexY[a];
            int wz = this.vertexZ[c] - this.vertexZ[a];
            // The products are widened to long so large coordinates cannot overflow int.
            long nx = (long) uy * wz - (long) wy * uz;
            long ny = (long) uz * wx - (long) wz * ux;
            long nz = (long) ux * wy - (long) wx * uy;
            double length = Math.sqrt((double) nx * nx + (double) ny * ny + (double) nz * nz);
            // A face whose corners lie on one line has a zero normal. Setting length 1 avoids a
            // division by zero and keeps the normal at zero.
            if (length <= 0.0) {
                length = 1.0;
            }
            // A normal of (0, 3, 4) becomes (0, 153, 204), and one of (0, 0, 5) becomes (0, 0,
            // 256).
            int x = (int) (nx * 256 / length);
            int y = (int) (ny * 256 / length);
            int z = (int) (nz * 256 / length);
            this.lightIntensity[f * 3] = x;
            this.lightIntensity[f * 3 + 1] = y;
            this.lightIntensity[f * 3 + 2] = z;
            // Only smooth faces add to their corners. Slot 3 counts those faces, and litColor
            // divides the summed normal by that count.
            if (this.faceTypes == null || (this.faceTypes[f] & 1) == 0) {
                for (int corner : new int[]{a, b, c}) {
                    this.lightFlags[corner * 4] += x;
                    this.lightFlags[corner * 4 + 1] += y;
                    this.lightFlags[corner * 4 + 2] += z;
                    this.lightFlags[corner * 4 + 3]++;
                }
            }
        }
    }

    /**
     * Lets vertices of two neighbouring models at the same spot (the second offset by x, y, z)
     * share their normals, so the seam is lit evenly. With hideSeam, faces of both models that
     * lie entirely on shared vertices are made invisible.
     */
    static void mergeNormals(Model first, Model second, int x, int y, int z, boolean hideSeam) {
        first.finalizeModel();
        second.finalizeModel();
        // lightParams starts as a copy of the model's own normals the first time, and later merges
        // add to it.
        if (first.lightParams == null) first.lightParams = first.lightFlags.clone();
        if (second.lightParams == null) second.lightParams = second.lightFlags.clone();
        int stamp = ++mergeStamp;
        // The marks are reallocated on every call, so they hold only this merge's matches.
        first.mergeMarks = new int[first.vertexCount];
        second.mergeMarks = new int[second.vertexCount];
        // The second model's vertices are looked up by position, moved into the first's space.
        java.util.Map<Long, java.util.List<Integer>> positions = new java.util.HashMap<>();
        for (int j = 0; j < second.vertexCount; j++) {
            // Only vertices used by at least one smooth face are indexed for matching.
            if (second.lightFlags[j * 4 + 3] > 0) {
                positions.computeIfAbsent(position(second.vertexX[j] + x, second.vertexY[j] + y, second.vertexZ[j] + z),
                        key -> new java.util.ArrayList<>()).add(j);
            }
        }
        for (int i = 0; i < first.vertexCount; i++) {
            java.util.List<Integer> matches = positions.get(position(first.vertexX[i], first.vertexY[i], first.vertexZ[i]));
            // A vertex of the first model with no smooth face is skipped even when its spot
            // matches.
            if (matches == null || first.lightFlags[i * 4 + 3] == 0) {
                continue;
            }
            for (int j : matches) {
                // k runs to 3, so the face counts add as well, and litColor averages over both
                // models' faces. Each side adds the other's own lightFlags, never its lightParams,
                // so sums from earlier merges are not passed across.
                for (int k = 0; k < 4; k++) {
                    first.lightParams[i * 4 + k] += second.lightFlags[j * 4 + k];
                    second.lightParams[j * 4 + k] += first.lightFlags[i * 4 + k];
                }
                first.mergeMarks[i] = stamp;
                second.mergeMarks[j] = stamp;
            }
        }
        if (hideSeam) {
            first.hideMarkedFaces(stamp);
            second.hideMarkedFaces(stamp);
        }
    }

    private static long position(int x, int y, int z) {
        // Each axis keeps its low 21 bits, so -1 packs as 0x1fffff. Coordinates within ±2^20 get
        // distinct keys.
        return ((long) x & 0x1fffff) << 42 | ((long) y & 0x1fffff) << 21 | (long) z & 0x1fffff;
    }

    private void hideMarkedFaces(int stamp) {
        for (int f = 0; f < this.faceCount; f++) {
            // A face is hidden only when all three of its corners were matched in this merge.
            if (this.mergeMarks[this.faceOrderA[f]] == stamp && this.mergeMarks[this.faceOrderB[f]] == stamp
                    && this.mergeMarks[this.faceOrderC[f]] == stamp) {
                // The alpha array is created on demand, so a model without alphas gets one here.
                if (this.faceAlphas == null) {
                    this.faceAlphas = new byte[this.faceCount];
                }
                // -1 as a byte is 255.
                this.faceAlphas[f] = -1;
            }
        }
    }

    /**
     * Lights the model into a drawable one. A vertex gets ambient plus the dot product of its
     * normal and the light divided by contrast times the light's length >> 8 (and by the number
     * of faces sharing it); that factor over 128 scales the colour's lightness, kept in 2..126.
     * Flat faces use their face normal with one and a half times the divisor.
     */
    public final Model2 light(int ambient, int contrast, int lightX, int lightY, int lightZ) {
        this.finalizeModel();
        // The scene light (-50, -10, -50) has magnitude 71, so with contrast 768 the divisor is
        // 768 * 71 >> 8 = 213.
        int magnitude = (int) Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ);
        int divisor = contrast * magnitude >> 8;
        // Normals merged by mergeNormals are used when present, and the model's own normals
        // otherwise.
        int[] normals = this.lightParams != null ? this.lightParams : this.lightFlags;
        Model2 lit = new Model2(this);
        for (int f = 0; f < this.faceCount; f++) {
            // The mask reads the stored short as an unsigned HSL value.
            int color = this.faceColorB[f] & 0xffff;
            // faceTextureA is null for models decoded without face types, and then no face is
            // textured.
            if (this.faceTextureA != null && this.faceTextureA[f] != -1) {
                // A textured face keeps brightnesses (the lit lightness of full white) and the
                // texture coordinates of its corners.
                color = 127;
                this.mapTexture(f, lit);
            }
            // Smooth faces light each corner separately. Flat faces get one colour, and faceColorC
            // is set to -1 for them.
            if (this.faceTypes == null || (this.faceTypes[f] & 1) == 0) {
                lit.faceColorA[f] = litColor(color, ambient, normals, this.faceOrderA[f], divisor, lightX, lightY, lightZ);
                lit.faceColorB[f] = litColor(color, ambient, normals, this.faceOrderB[f], divisor, lightX, lightY, lightZ);
                lit.faceColorC[f] = litColor(color, ambient, normals, this.faceOrderC[f], divisor, lightX, lightY, lightZ);
            } else {
                int dot = lightX * this.lightIntensity[f * 3] + lightY * this.lightIntensity[f * 3 + 1] + lightZ * this.lightIntensity[f * 3 + 2];
                // The divisor here is 213 + 106 = 319. With face normal (0, 256, 0) the scene
                // light gives dot -2560, and 64 - 8 = 56.
                lit.faceColorA[f] = applyLightness(color, ambient + dot / (divisor + divisor / 2));
                lit.faceColorC[f] = -1;
            }
        }
        return lit;
    }

    /**
     * Gives the corners of a textured face their texture coordinates (65536 is one repeat): the
     * face's texture triangle P, M, N spans the texture, P at its origin, M along u and N along
     * v. A face without a texture triangle uses its own corners.
     */
    private void mapTexture(int face, Model2 lit) {
        // The texture arrays are created on the first textured face. Faces never textured keep -1
        // in faceTextures.
        if (lit.faceTextures == null) {
            lit.faceTextures = new short[this.faceCount];
            java.util.Arrays.fill(lit.faceTextures, (short) -1);
            lit.textureU = new int[this.faceCount * 3];
            lit.textureV = new int[this.faceCount * 3];
        }
        lit.faceTextures[face] = this.faceTextureA[face];
        int p = this.faceOrderA[face];
        int m = this.faceOrderB[face];
        int n = this.faceOrderC[face];
        int triangle = this.faceTextureB == null ? -1 : this.faceTextureB[face] & 255;
        // Any triangle corner out of range falls back to the face's own corners. This includes
        // triangle 255 from a merged model with fewer than 256 triangles.
        if (this.faceFlags != null && triangle < this.faceFlags.length && this.faceFlags[triangle] >= 0
                && this.faceFlags[triangle] < this.vertexCount && this.faceLabels[triangle] >= 0
                && this.faceLabels[triangle] < this.vertexCount && this.faceLabelsB[triangle] >= 0
                && this.faceLabelsB[triangle] < this.vertexCount) {
            p = this.faceFlags[triangle];
            m = this.faceLabels[triangle];
            n = this.faceLabelsB[triangle];
        }
        // u runs from P to M and v runs from P to N. Each corner is then solved as P + s·u + t·v
        // with s and t in 65536ths.
        double ux = this.vertexX[m] - this.vertexX[p];
        double uy = this.vertexY[m] - this.vertexY[p];
        double uz = this.vertexZ[m] - this.vertexZ[p];
        double vx = this.vertexX[n] - this.vertexX[p];
        double vy = this.vertexY[n] - this.vertexY[p];
        double vz = this.vertexZ[n] - this.vertexZ[p];
        double uu = ux * ux + uy * uy + uz * uz;
        double uv = ux * vx + uy * vy + uz * vz;
        double vv = vx * vx + vy * vy + vz * vz;
        // With P at the origin, M at (128, 0, 0) and N at (0, 0, 128), the determinant is 2^28,
        // and corner M gets u 65536 and v 0.
        double determinant = uu * vv - uv * uv;
        int[] corners = {this.faceOrderA[face], this.faceOrderB[face], this.faceOrderC[face]};
        for (int k = 0; k < 3; k++) {
            double dx = this.vertexX[corners[k]] - this.vertexX[p];
            double dy = this.vertexY[corners[k]] - this.vertexY[p];
            double dz = this.vertexZ[corners[k]] - this.vertexZ[p];
            double du = dx * ux + dy * uy + dz * uz;
            double dv = dx * vx + dy * vy + dz * vz;
            // A triangle whose corners lie on one line has determinant 0, and its corners'
            // coordinates stay 0.
            if (determinant != 0.0) {
                lit.textureU[face * 3 + k] = (int) ((vv * du - uv * dv) / determinant * 65536.0);
                lit.textureV[face * 3 + k] = (int) ((uu * dv - uv * du) / determinant * 65536.0);
            }
        }
    }

    private static int litColor(int color, int ambient, int[] normals, int vertex, int divisor, int lx, int ly, int lz) {
        // The count is at least 1, so a vertex used by no smooth face divides by the divisor
        // alone.
        int count = Math.max(1, normals[vertex * 4 + 3]);
        // A vertex whose summed normal is (0, -512, 0) over 2 faces gives dot 5120 under the scene
        // light. That is divided by 426 to give 12, so the light is 76.
        int dot = lx * normals[vertex * 4] + ly * normals[vertex * 4 + 1] + lz * normals[vertex * 4 + 2];
        return applyLightness(color, ambient + dot / (divisor * count));
    }

    /** Scales the lightness of an HSL colour by light / 128, kept within 2..126. */
    static int applyLightness(int hsl, int light) {
        // Lightness 100 with light 76 becomes 7600 >> 7 = 59. With light 200 it becomes 156, and
        // that is cut to 126.
        int lightness = (hsl & 127) * light >> 7;
        // The upper bits (& 0xff80) pass through unchanged, so only the lightness changes.
        return (hsl & 0xff80) | (lightness < 2 ? 2 : lightness > 126 ? 126 : lightness);
    }

    /** Groups vertex and face indices by their labels for animation. */
    final void prepareSkins() {
        this.vertexGroups = group(this.vertexSkinsA);
        this.faceGroups = group(this.faceSkins);
    }

    private static int[][] group(int[] labels) {
        if (labels == null) {
            return null;
        }
        // An empty label array gives max -1 and no groups.
        int max = -1;
        for (int label : labels) max = Math.max(max, label);
        int[] counts = new int[max + 1];
        for (int label : labels) counts[label]++;
        int[][] groups = new int[max + 1][];
        for (int i = 0; i <= max; i++) groups[i] = new int[counts[i]];
        int[] fill = new int[max + 1];
        // Indices are filled in ascending order, so labels [2, 0, 2] give groups [[1], [], [0,
        // 2]].
        for (int i = 0; i < labels.length; i++) groups[labels[i]][fill[labels[i]]++] = i;
        return groups;
    }

    /** A model placed in the scene unlit is drawn lit with its own ambient and contrast. */
    @Override
    protected final Model2 getSource() {
        // The lit model is made once with a fixed light and cached until updateBounds clears it.
        if (this.litForScene == null) {
            this.litForScene = this.light(this.ambient, this.contrast, -50, -10, -50);
        }
        return this.litForScene;
    }
}
