/*
 * Keeps the RSA public key values for the login block, alongside unrelated static helpers. These
 * are: one step of a music fade-out on GameState's synthesizer, sprite and file loading from
 * archives, and a routine that writes an outgoing opcode and closes certain open sub-interfaces.
 */
import java.math.BigInteger;

public final class RsaKeys {
   static byte[][][] regionData;
   static short[] dataTable;
   static InputSource streamRef;
   /**
    * The login block's public key (GameClient enciphers the password part with it). Both values
    * are parsed from base-16 text; the system property login.rsa.modulus names another server's
    * modulus.
    */
   static BigInteger publicExponent = new BigInteger("10001", 16);
   static BigInteger modulus = new BigInteger(System.getProperty("login.rsa.modulus", "bb30dd41ab0a60b3e2072a06ebeb7a88d538d33a8be8f2046059aadab0111dc3b369d1fc044431d29e614fa02ddf18603b0727eca2941d3b2b4e21f148f831e45eaa05a994255fc3b4524356709577461ea109b5272e462dd8cf622060e46a97c29efea014eedaac599e6a706d3945a3e03d623eb55c3de64a69145f61f1567d"), 16);

   public static void retryConnection() {
      try {
         // Each call acts only while GameState.sequence, as read here, is 1, and it lowers the
         // volume by one step per call.
         if(GameState.sequence * 216145519 != 1) {
            return;
         }

         MidiSynthesizer synthesizer;
         int volume;
         int reduced;
         // Once the volume is 0 or playback has stopped, the synthesizer is reset and its
         // instruments released. The sequence state then changes according to whether fontArchive
         // is set, and the MIDI and sound references are cleared.
         if((volume = (synthesizer = GameState.textureStore).masterVolume * -1243111435) <= 0 || !GameState.textureStore.isPlaying()) {
            GameState.textureStore.reset();
            GameState.textureStore.releaseInstruments();
            if(GameState.fontArchive != null) {
               GameState.sequence = -876740322;
            } else {
               GameState.sequence = 0;
            }

            Model3.midiSequence = null;
            WorldUtil.soundLoader = null;
            return;
         }

         // The step is subtracted and the result floored at 0: volume 10 with step 4 goes 6, 2, 0,
         // and the call after that does the reset.
         if((reduced = volume - Frame2.instanceCount * -1979239413) < 0) {
            reduced = 0;
         }

         GameState.textureStore.setMasterVolume(reduced);
      } catch (Exception e) {
         // On any failure the same reset runs, the sequence goes back to 0, and fontArchive is
         // cleared as well.
         e.printStackTrace();
         GameState.textureStore.reset();
         GameState.sequence = 0;
         Model3.midiSequence = null;
         WorldUtil.soundLoader = null;
         GameState.fontArchive = null;
      }

   }

   static Sprite[] loadSpriteArray(Archive archive, int group, int file) {
      return Character.loadBytesIfPresent(archive, group, file)?SpriteLoader.createSprites():null;
   }

   public static void requestFileByName(Archive archive, String groupName, String fileName, int mode, boolean async) {
      int groupId = archive.getGroupIdByName(groupName);
      int fileId = archive.getFileIdByName(groupId, fileName);
      Globals.configureState(archive, groupId, fileId, mode, async);
   }

   static final void clearPendingObjects() {
      // Opcode 84 is written before the loop. Sub-interfaces of type 0 or 3, as read here, are
      // then closed, and any pending component is passed to updateVarpFlag before it is cleared.
      GameApplet.outBuffer.writeOpcode(84);

      for(LocalObject object = (LocalObject)GameApplet.openSubInterfaces.startIteration(); object != null; object = (LocalObject)GameApplet.openSubInterfaces.nextInIteration()) {
         if(object.type * -1355411471 == 0 || object.type * -1355411471 == 3) {
            LocalObject.close(object, true);
         }
      }

      if(GameApplet.pendingComponent != null) {
         ComponentConfig.updateVarpFlag(GameApplet.pendingComponent);
         GameApplet.pendingComponent = null;
      }

   }
}
