import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class SceneRenderTest {

    private static final int LOC_ID = 7;
    private static final int MODEL_ID = 5;

    // A wall-like square facing -z, 256 wide and 256 high.
    static Model square() {
        Model model = new Model();
        model.vertexCount = 4;
        model.vertexX = new int[]{-128, 128, 128, -128};
        model.vertexY = new int[]{0, 0, -256, -256};
        model.vertexZ = new int[]{0, 0, 0, 0};
        model.faceCount = 2;
        model.faceOrderA = new int[]{0, 0};
        model.faceOrderB = new int[]{1, 2};
        model.faceOrderC = new int[]{2, 3};
        model.faceColorB = new short[]{(short) (20 << 10 | 4 << 7 | 70), (short) (20 << 10 | 4 << 7 | 70)};
        return model;
    }

    @Test
    public void regionBytesBuildASceneThatDraws() {
        // Terrain: on plane 0 every tile gets underlay 1 and height byte 10 (-80); the upper
        // planes only end their tiles.
        ByteArrayOutputStream terrain = new ByteArrayOutputStream();
        for (int plane = 0; plane < 4; plane++) {
            for (int i = 0; i < 64 * 64; i++) {
                if (plane == 0) {
                    terrain.write(82);
                    terrain.write(1);
                    terrain.write(10);
                } else {
                    terrain.write(0);
                }
            }
        }
        // Objects: loc 7 (delta 8 from -1) at plane 0, tile (10, 10): position delta 651 as a
        // two-byte smart, then type 10 rotation 0, then the two terminators.
        byte[] objects = {8, (byte) 0x82, (byte) 0x8B, 40, 0, 0};

        // The build-only arrays, as the region loader allocates them.
        MapRegion.underlayIds = new byte[4][104][104];
        MapRegion.overlayIds = new byte[4][104][104];
        RsaKeys.regionData = new byte[4][104][104];
        MapRegionData.overlayRotations = new byte[4][104][104];
        SceneObject4.tileFlags = new int[4][105][105];
        MapRegion.tileOverlays = new byte[4][105][105];
        MapRegion.lightIntensity = new int[105][105];
        TileColors.blendHues = new int[104];
        MapRegion.blendSaturation = new int[104];
        MapRegion.blendLightness = new int[104];
        WorldUtil.counts = new int[104];
        BlendTotals.tileCounts = new int[104];
        // Underlay 1 (definition 0): hue 0, saturation 128, lightness 100, chroma 1.
        Dialogs underlay = new Dialogs();
        underlay.hueShift = 0;
        underlay.saturation = 128 * -1484271685;
        underlay.lightness = 100 * 1459226941;
        underlay.chroma = 1293709677;
        Dialogs.colorCache.put(underlay, 0);
        CurrentCursor[] maps = new CurrentCursor[4];
        for (int plane = 0; plane < 4; plane++) {
            maps[plane] = new CurrentCursor(104, 104);
        }
        ObjectDefinition3 loc = new ObjectDefinition3();
        loc.models = new int[]{MODEL_ID};
        LocTypeLoader.cache.put(loc, LOC_ID);
        ObjectDefinition3.largeModelCache.put(square(), MODEL_ID);
        ScaleRenderer scene = new ScaleRenderer(4, 104, 104, MapRegion.heightMap);

        SceneObject2.loadTiles(terrain.toByteArray(), 0, 0, 0, 0, maps);
        LocalObject.loadObjects(objects, 0, 0, scene, maps);
        WorldUtil.shadeRegion(scene, maps);

        assertEquals(-80, MapRegion.heightMap[0][10][10]);
        Tile tile = scene.tiles[0][10][10];
        assertEquals(1, tile.objectCount * -1988543331);
        assertEquals(-80, tile.objects[0].height);
        // Type 10 blocks its tile for walking.
        assertTrue((maps[0].flags[10][10] & 256) != 0);

        int[] pixels = new int[512 * 334];
        Rasterizer.bind(pixels, 512, 334);
        Geometry.resetTransform();
        // The camera stands 1200 units south of the loc, 600 above the ground, looking north and
        // a little down.
        scene.draw(10 * 128 + 64, -80 - 600, 10 * 128 + 64 - 1200, 128, 0, 0);
        int drawn = 0;
        for (int pixel : pixels) {
            if (pixel != 0) {
                drawn++;
            }
        }
        assertTrue("the ground was not drawn", drawn > 512 * 334 / 2);
        // The loc stands in the middle of the view in its green, where the ground and its shadow
        // are red.
        int middle = pixels[160 * 512 + 256];
        assertTrue("the loc was not drawn", (middle >> 8 & 255) > (middle >> 16 & 255));
    }

    @Test
    public void projectilePitchTiltsItsModelInTheYzPlane() {
        SceneObject2.modelCache.put(square().light(64, 850, -30, -50, -30), 9);
        // Launched at 32/256 of a turn (45 degrees up) toward a tile ten tiles east.
        Projectile projectile = new Projectile(9, 0, 0, 0, 0, 0, 10, 32, 0, 20, 0);
        projectile.computeTrajectory(1280, 0, 0, 0);
        projectile.advance(1);
        Model2 model = projectile.getSource();
        assertArrayEquals(new int[]{-128, 128, 128, -128}, model.vertexX);
        assertEquals(0, model.vertexZ[0]);
        assertTrue(model.vertexZ[2] > 100);
    }

    @Test
    public void pickingSkipsModelsTaggedMinusOne() {
        Rasterizer.bind(new int[512 * 334], 512, 334);
        Geometry.resetTransform();
        Model2 model = square().light(64, 768, -50, -10, -50);
        Model2.picking = true;
        Model2.pickX = 286;
        Model2.pickY = 177;
        SceneHits.count = 0;
        // The square stands 1000 units ahead of an unturned camera, its middle at eye height; the
        // point lies in one of its two faces.
        model.render(0, 0, 65536, 0, 65536, 0, 128, 1000, -1);
        model.render(0, 0, 65536, 0, 65536, 0, 128, 1000, 5 << 14);
        Model2.picking = false;

        assertEquals(1, SceneHits.count);
        assertEquals(5 << 14, SceneHits.tags[0]);
    }
}
