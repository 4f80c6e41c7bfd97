/**
 * Builds true-colour sprites from the sprite archive's files.
 */
public final class SpriteLoader {

   /**
    * Returns the first sprite of the file, or null when the file is absent.
    */
   static Sprite loadObject(Archive archive, int groupId, int fileId) {
      return Character.loadBytesIfPresent(archive, groupId, fileId)?createSprites()[0]:null;
   }

   /**
    * Returns every sprite of the named file, or null when the file is absent.
    */
   static Sprite[] loadSprites(Archive archive, String groupName, String fileName) {
      // The file id is looked up inside the group that was just resolved by name.
      int groupId = archive.getGroupId(groupName);
      return RsaKeys.loadSpriteArray(archive, groupId, archive.getFileIdByName(groupId, fileName));
   }

   /**
    * Turns every frame of the last decoded file into a sprite, then clears the decoder's buffers.
    */
   static Sprite[] createSprites() {
      Sprite[] sprites = new Sprite[SpriteBuffer.menuCount * -877080713];

      for(int i = 0; i < sprites.length; ++i) {
         int width = SpriteBuffer.cropWidths[i];
         int height = SpriteBuffer.cropHeights[i];
         byte[] indices = SpriteBuffer.pixels[i];
         int[] pixels = new int[width * height];

         for(int pixel = 0; pixel < pixels.length; ++pixel) {
            // Each index byte is read unsigned and mapped through the shared palette to a 0xRRGGBB
            // pixel.
            pixels[pixel] = SpriteBuffer.palette[indices[pixel] & 255];
         }

         Sprite sprite = sprites[i] = new Sprite(pixels, width, height);
         // The frame size and offsets are set after construction, because the constructor makes
         // the frame equal to the crop.
         sprite.fullWidth = SpriteBuffer.fullWidth * 1155403717;
         sprite.fullHeight = SpriteBuffer.fullHeight * 1186444245;
         sprite.offsetX = SpriteBuffer.offsetXs[i];
         sprite.offsetY = SpriteBuffer.offsetYs[i];
      }

      // The buffers are emptied here, so each decode supports exactly one call; a second call
      // would read null arrays.
      SpriteBuffer.clearCaches();
      return sprites;
   }
}
