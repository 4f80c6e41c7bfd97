/*
 * Takes AWT mouse and focus events and keeps the latest pointer position, the last press
 * (position, time, button and modifier code) and the held button in static volatile fields for
 * other code to read. Every handler that writes state is synchronized and writes only while
 * instance is set; values are stored multiplied by constants. Leaving the component puts the
 * position back to its starting value. Two unrelated helpers are also here: one saves preference
 * settings to a file, the other fills placeholders in interface text.
 */
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Map;
import java.util.Set;

public class MouseState implements FocusListener, MouseListener, MouseMotionListener {

   static int clickState;


   /**
    * Zeroed by the pointer handlers and by reset.
    */
   static volatile int dragState = 0;

   public static volatile int button = 0;

   /**
    * Starts at the value mouseExited writes, so the pointer reads as outside the component until
    * it enters.
    */
   public static volatile int mouseX = -1348394783;

   public static volatile int mouseY = 768095319;

   public static volatile int pressX = 0;

   public static volatile int pressY = 0;

   public static volatile long pressTime = 0L;

   public static volatile int modifiers = 0;

   public static MouseState instance = new MouseState();

   public static int clickCount = 0;

   public static int lastClickX = 0;

   public static int lastClickY = 0;

   public static int lastClickTime = 0;

   public static int clickX = 0;

   public static int clickY = 0;

   public static long lastEventTime = 0L;


   @Override
   public final synchronized void mouseReleased(MouseEvent event) {
      // Release clears the held button; focusLost clears it too, so a release that never reaches
      // this listener cannot leave a button held.
      if(instance != null) {
         dragState = 0;
         button = 0;
      }

      // Popup triggers are consumed so the context-menu gesture is not passed on to other
      // listeners.
      if(event.isPopupTrigger()) {
         event.consume();
      }

   }


   @Override
   public final synchronized void mouseEntered(MouseEvent event) {
      if(instance != null) {
         dragState = 0;
         // Entering records the position at once, so it is current before any motion event comes.
         mouseX = event.getX() * 1348394783;
         mouseY = -768095319 * event.getY();
      }
   }


   @Override
   public final synchronized void mouseExited(MouseEvent event) {
      if(instance != null) {
         dragState = 0;
         mouseX = -1348394783;
         mouseY = 768095319;
      }
   }


   @Override
   public final synchronized void mouseDragged(MouseEvent event) {
      if(instance != null) {
         // A drag updates the position just as a plain move does; no separate drag position is
         // kept.
         dragState = 0;
         mouseX = event.getX() * 1348394783;
         mouseY = -768095319 * event.getY();
      }
   }


   @Override
   public final synchronized void mouseMoved(MouseEvent event) {
      if(instance != null) {
         dragState = 0;
         mouseX = 1348394783 * event.getX();
         mouseY = -768095319 * event.getY();
      }
   }


   @Override
   public final synchronized void mousePressed(MouseEvent event) {
      if(instance != null) {
         dragState = 0;
         pressX = event.getX() * -2119037007;
         pressY = event.getY() * -1430101257;
         pressTime = SoundResampler.nextTimestamp() * 5634011682046891849L;
         // Alt is tested before meta, so a press with both held counts as the alt button.
         // A right-button press counts as meta too: it carries the button's extended mask only.
         if(event.isAltDown()) {
            modifiers = -1723320540;
            button = -918589516;
         } else if(event.isMetaDown() || event.getButton() == MouseEvent.BUTTON3) {
            modifiers = 1285823378;
            button = -459294758;
         } else {
            modifiers = 642911689;
            button = 1917836269;
         }
      }

      if(event.isPopupTrigger()) {
         event.consume();
      }

   }


   @Override
   public final void mouseClicked(MouseEvent event) {
      if(event.isPopupTrigger()) {
         event.consume();
      }

   }


   @Override
   public final synchronized void focusLost(FocusEvent event) {
      if(instance != null) {
         button = 0;
      }

   }


   @Override
   public final void focusGained(FocusEvent event) {}


   /** Starts the count of ticks without mouse input again. */
   static void reset() {
      dragState = 0;
   }


   /**
    * Writes a format byte, the hidden and locked flags as 0 or 1, a flags byte, the entry count as
    * a byte, and then each param key and value as ints, and saves the bytes written so far to the
    * preferences store.
    */
   static void persistSettings() {
      LimitedFileStore store = null;

      try {
         store = RegionLoader.openPreferences("", ConfigHolder.build.suffix, true);
         ComponentConfig config = UpdateThread.audioPlayer;
         PacketBuffer buffer = new PacketBuffer(100);
         buffer.putByte(ComponentConfig.maxVersion * 1938765295);
         buffer.putByte(config.hidden?1:0);
         buffer.putByte(config.locked?1:0);
         buffer.putByte(config.defaultFlags * 1158077189);
         buffer.putByte(config.params.size());

         for(Map.Entry entry : (Set<Map.Entry>)config.params.entrySet()) {
            buffer.putInt(((Integer)entry.getKey()).intValue());
            buffer.putInt(((Integer)entry.getValue()).intValue());
         }

         PacketBuffer written = buffer;
         store.write(written.data, 0, written.offset * 1736753585);
      } catch (Exception ignored) {
         ;
      }

      try {
         if(store != null) {
            store.close();
         }
      } catch (Exception ignored) {
         ;
      }

   }


   /**
    * Replaces %1 to %5 with the formatted result of evaluating opcode slots 0 to 4 of the
    * definition, then %dns; for example "Count: %2" becomes "Count: " followed by
    * formatCount(evaluateOpcodes(definition, 1)).
    */
   static String expandPlaceholders(String text, ObjectDefinition definition) {
      if(text.indexOf("%") != -1) {

         int index;
         for(int slot = 1; slot <= 5; ++slot) {
            // Every occurrence of one slot is replaced before the next slot is looked at.
            while((index = text.indexOf("%" + slot)) != -1) {
               text = text.substring(0, index) + ComponentConfig.formatCount(BlockDecoder.evaluateOpcodes(definition, slot - 1)) + text.substring(index + 2);
            }
         }

         // "%dns" becomes the resolved host name, or the dotted address while the lookup is pending
         while((index = text.indexOf("%dns")) != -1) {
            String host = "";
            if(CurrentCursor.dnsRequest != null) {
               int address = CurrentCursor.dnsRequest.hashCode;
               host = (address >>> 24) + "." + (address >> 16 & 255) + "." + (address >> 8 & 255) + "." + (address & 255);
               if(CurrentCursor.dnsRequest.cache != null) {
                  host = (String)CurrentCursor.dnsRequest.cache;
               }
            }

            text = text.substring(0, index) + host + text.substring(index + 4);
         }
      }

      return text;
   }

}
