/*
 * Checks the lighting arithmetic of Model.light on one horizontal triangle, for both smooth and
 * flat faces. It also checks that a decoded model file reaches the same lit colour through
 * getSource. groundFace fills the public arrays directly. Its colour packs hue 10, saturation 2
 * and lightness 100 as hue << 10 | saturation << 7 | lightness.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModelLightingTest {

    // One face lying flat in the ground plane; its normal points straight up (-y).
    private static Model groundFace(boolean flat) {
        Model model = new Model();
        model.vertexCount = 3;
        model.vertexX = new int[]{0, 128, 0};
        model.vertexY = new int[]{0, 0, 0};
        model.vertexZ = new int[]{0, 0, 128};
        model.faceCount = 1;
        model.faceOrderA = new int[]{0};
        model.faceOrderB = new int[]{1};
        model.faceOrderC = new int[]{2};
        model.faceColorB = new short[]{(short) (10 << 10 | 2 << 7 | 100)};
        if (flat) {
            // Face type 1 selects flat shading; a null faceTypes leaves every face smooth.
            model.faceTypes = new byte[]{1};
        }
        return model;
    }

    @Test
    public void smoothFaceLightnessFollowsTheLightAndContrast() {
        // |(-50,-10,-50)| = 71, so the divisor is 768 * 71 >> 8 = 213; the dot product with the
        // up normal (0,-256,0) is 2560, giving 64 + 12 = 76 and lightness 100 * 76 >> 7 = 59.
        Model2 lit = groundFace(false).light(64, 768, -50, -10, -50);
        int expected = 10 << 10 | 2 << 7 | 59;
        // All three vertices share the same up normal, so the smooth face's three per-vertex
        // colours come out equal.
        assertEquals(expected, lit.faceColorA[0]);
        assertEquals(expected, lit.faceColorB[0]);
        assertEquals(expected, lit.faceColorC[0]);
    }

    @Test
    public void flatFaceUsesOneAndAHalfTimesTheDivisor() {
        // 2560 / (213 + 106) = 8, so 64 + 8 = 72 and lightness 100 * 72 >> 7 = 56.
        Model2 lit = groundFace(true).light(64, 768, -50, -10, -50);
        assertEquals(10 << 10 | 2 << 7 | 56, lit.faceColorA[0]);
        // The flat face carries its lit colour only in faceColorA and marks itself with -1 in
        // faceColorC.
        assertEquals(-1, lit.faceColorC[0]);
    }

    @Test
    public void decodedModelPlacedUnlitIsLitWithTheDefaultAmbientAndContrast() {
        // The ground face as a model file: vertex flags, one strip face, its colour (0x2964 is
        // 10 << 10 | 2 << 7 | 100), x and z deltas (128 and -128, 128 as two-byte smarts), then
        // the 18-byte footer.
        byte[] file = {0, 1, 5, 1, 64, 65, 65, 0x29, 0x64,
                (byte) 0xc0, (byte) 0x80, (byte) 0xbf, (byte) 0x80, (byte) 0xc0, (byte) 0x80,
                0, 3, 0, 1, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 2, 0, 3};
        // The decoded model comes out unlit; 59 is the value the smooth test gets with ambient 64
        // and contrast 768.
        assertEquals(10 << 10 | 2 << 7 | 59, new Model(file).getSource().faceColorA[0]);
    }
}
