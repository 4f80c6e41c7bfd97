/*
 * Turns AWT keyboard callbacks into input for the game thread. keyPressed, keyReleased and
 * keyTyped run on the AWT event thread, map each key through keyCodeMap and write into static
 * rings: keyEvents holds presses and releases, and keyCodes with keyChars holds typed input, with
 * characters passed through normalize. The handlers are synchronized on the listener, and every
 * press or release sets idleTicks to zero. A full press ring or a loss of focus sets the write
 * index of keyEvents to a negative value, which stops further writes to that ring.
 */
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * The keyboard listener: maps AWT key codes to the client's key codes, queues presses and releases
 * for gameTick, and queues typed characters in a 128-entry ring that pollEvent reads.
 */
public final class CharMapper implements KeyListener, FocusListener {

   /**
    * All handlers do nothing while this is null.
    */
   public static CharMapper instance = new CharMapper();

   /** AWT key code to client key code, -1 where the key is not used. startup fills in the punctuation. */
   public static int[] keyCodeMap = new int[521];

   /** Keys held at the last tick, by client key code. The other names are the same array. */
   static final boolean[] keysDown = new boolean[112];
   /**
    * Writing through any of the three names changes the same array.
    */
   static final boolean[] flags = keysDown;
   static final boolean[] keyDown = keysDown;

   /** Presses (code) and releases (~code) for gameTick; a negative write index drops them all. */
   static int[] keyEvents = new int[128];
   static int eventReadIndex = 0;
   static int eventWriteIndex = 0;

   /** Typed keys: the key code, or -1 with the character in keyChars. */
   static int[] keyCodes = new int[128];
   static char[] keyChars = new char[128];
   static int typedWriteIndex = 0;
   static int readIndex = 0;
   static int writeIndex = 0;

   /** Keys newly pressed this tick. */
   static int[] keyPresses = new int[128];
   static int keyPressCount = 0;

   /** Ticks since the last key event. */
   static volatile int idleTicks = 0;

   static {
      for(int code = 0; code < keyCodeMap.length; ++code) {
         keyCodeMap[code] = -1;
      }

      // F1 to F12 are 1 to 12 and escape is 13; the rows of the keyboard follow from 16, 32, 48
      // and 64, as the punctuation codes that startup sets imply.
      for(int code = 0; code < 12; ++code) {
         // AWT's VK_F1 to VK_F12 are consecutive codes, so F5 maps to 5.
         keyCodeMap[KeyEvent.VK_F1 + code] = code + 1;
      }

      keyCodeMap[KeyEvent.VK_ESCAPE] = 13;
      // AWT key codes for digits and capital letters equal their characters, so mapRow indexes by
      // character: Q is 32, W 33, and the digit 0 is 25.
      mapRow("1234567890", 16);
      mapRow("QWERTYUIOP", 32);
      mapRow("ASDFGHJKL", 48);
      mapRow("ZXCVBNM", 64);
      keyCodeMap[KeyEvent.VK_TAB] = 80;
      keyCodeMap[KeyEvent.VK_SHIFT] = 81;
      keyCodeMap[KeyEvent.VK_CONTROL] = 82;
      keyCodeMap[KeyEvent.VK_SPACE] = 83;
      keyCodeMap[KeyEvent.VK_ENTER] = 84;
      keyCodeMap[KeyEvent.VK_BACK_SPACE] = 85;
      keyCodeMap[KeyEvent.VK_ALT] = 86;
      // The keypad plus and minus keys.
      keyCodeMap[KeyEvent.VK_ADD] = 87;
      keyCodeMap[KeyEvent.VK_SUBTRACT] = 88;
      keyCodeMap[KeyEvent.VK_LEFT] = 96;
      keyCodeMap[KeyEvent.VK_RIGHT] = 97;
      keyCodeMap[KeyEvent.VK_UP] = 98;
      keyCodeMap[KeyEvent.VK_DOWN] = 99;
      keyCodeMap[KeyEvent.VK_INSERT] = 100;
      keyCodeMap[KeyEvent.VK_DELETE] = 101;
      keyCodeMap[KeyEvent.VK_HOME] = 102;
      keyCodeMap[KeyEvent.VK_END] = 103;
      keyCodeMap[KeyEvent.VK_PAGE_UP] = 104;
      keyCodeMap[KeyEvent.VK_PAGE_DOWN] = 105;
   }

   private static void mapRow(String keys, int first) {
      for(int index = 0; index < keys.length(); ++index) {
         keyCodeMap[keys.charAt(index)] = first + index;
      }
   }

   static void setIdleTicks(int ticks) {
      idleTicks = ticks * 365711147;
   }

   /** The character as typed, or 0 for one the client does not accept. */
   static char normalize(char ch) {
      // Keeps printable ASCII (32..126) and Latin-1 160..255, and turns control characters, DEL,
      // 128..159 and KeyEvent.CHAR_UNDEFINED (65535) into 0. So a typed e-acute (233) is kept,
      // while a tab or the euro sign (8364) gives 0.
      return ch >= ' ' && ch != 127 && ch != 65535 && (ch < 128 || ch >= 160 && ch <= 255) ? ch : 0;
   }

   private static int mapKey(KeyEvent event) {
      int code = event.getKeyCode();
      return code >= 0 && code < keyCodeMap.length ? keyCodeMap[code] : -1;
   }

   private static void queueEvent(int event) {
      // While the write index is negative every event is dropped; indices wrap with & 127.
      if(eventWriteIndex * -1022982525 >= 0) {
         keyEvents[eventWriteIndex * -1022982525] = event;
         eventWriteIndex = (eventWriteIndex * -1022982525 + 1 & 127) * 245266475;
         // A full ring drops what it holds: the next tick releases every key.
         if(eventWriteIndex * -1022982525 == eventReadIndex * 20527529) {
            eventWriteIndex = -245266475;
         }
      }
   }

   private static void queueTyped(int code, char ch) {
      // The ring is full when the next write slot is the read slot, so one slot always stays empty
      // and 127 entries fit; when full, the new entry is dropped and the older ones stay.
      int next = typedWriteIndex * -735344103 + 1 & 127;
      if(next != readIndex * 418546577) {
         keyCodes[typedWriteIndex * -735344103] = code;
         keyChars[typedWriteIndex * -735344103] = ch;
         typedWriteIndex = next * -499240407;
      }
   }

   @Override
   public final synchronized void keyPressed(KeyEvent event) {
      if(instance != null) {
         idleTicks = 0;
         int code = mapKey(event);
         if(code >= 0) {
            queueEvent(code);
            // Every mapped press also becomes a typed entry with character 0, so readers of the
            // typed ring see keys such as the arrows, which produce no character.
            queueTyped(code, (char)0);
         }

         // Tab, backspace and keys with ctrl or alt are kept from the rest of the window.
         if(code == 80 || code == 85 || (event.getModifiersEx() & (KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK)) != 0) {
            event.consume();
         }
      }
   }

   @Override
   public final synchronized void keyReleased(KeyEvent event) {
      if(instance != null) {
         idleTicks = 0;
         int code = mapKey(event);
         if(code >= 0) {
            queueEvent(~code);
         }
      }

      // Every release is consumed, mapped or not.
      event.consume();
   }

   @Override
   public final synchronized void keyTyped(KeyEvent event) {
      if(instance != null) {
         char ch = normalize(event.getKeyChar());
         if(ch != 0) {
            // Typed characters go in with code -1, and unlike presses and releases they leave
            // idleTicks as it is.
            queueTyped(-1, ch);
         }
      }

      event.consume();
   }

   @Override
   public final void focusGained(FocusEvent event) {}

   @Override
   public final synchronized void focusLost(FocusEvent event) {
      if(instance != null) {
         // Keys released while the focus is elsewhere are never seen: the next tick lets go of all.
         eventWriteIndex = -245266475;
      }
   }
}
