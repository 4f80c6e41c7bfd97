/*
 * Runs the client as a desktop program. main calls loadSettings first, which fills host,
 * defaultPort and dragThreshold. It then puts fixed values into the parameters map, builds a
 * GameApplet with a Stub, places it in a Frame and calls init and start itself. The Stub answers
 * getParameter from that same map and gives an http URL on host and defaultPort as both code base
 * and document base, so settings and parameters must be in place before init runs. saveSettings
 * copies dragThreshold into the settings object and stores the whole object to the settings file.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The program's start: creates GameApplet, hands it the parameters that init reads and a code base
 * on this machine, shows it in a window and runs it. It also holds the settings kept between runs.
 * Settings: system properties client.host, client.port, client.settings (the settings file) and
 * client.debug; the saved file may also set host and port.
 */
public final class Loader {

   /** The window the applet runs in. */
   static Frame frame;

   /** The applet's parameters, by the keys that PathWriter's parameters name. */
   static final Map<String, String> parameters = new HashMap<String, String>();

   /** Settings kept between runs. */
   static final Properties settings = new Properties();

   /**
    * This default is replaced in loadSettings by client.host or by the saved host key.
    */
   static String host = "127.0.0.1";

   /** The game and cache port used when no local mode is chosen. */
   static int defaultPort = 43594;

   /** Pixels a dragged item must move before the drag counts (::drag). */
   static int dragThreshold = 5;

   /** Prints the script interpreter's debug output. */
   static boolean debug = Boolean.getBoolean("client.debug");

   public static void main(String[] args) throws Exception {
      // Runs first, so host and defaultPort are settled before the applet asks the stub for its
      // code base.
      loadSettings();
      parameters.put(PathWriter.membersParam.key, "false");
      parameters.put(PathWriter.worldTypeParam.key, "0");
      parameters.put(PathWriter.buildParam.key, Integer.toString(BuildType.live.getVersion()));
      parameters.put(PathWriter.languageParam.key, "0");
      parameters.put(PathWriter.modeParam.key, "0");
      parameters.put(PathWriter.portParam.key, "0");
      parameters.put(PathWriter.worldParam.key, "1");
      parameters.put(PathWriter.worldSelectParam.key, "0");
      parameters.put(PathWriter.settingsParam.key, "");
      parameters.put(PathWriter.environmentParam.key, Integer.toString(CacheEnvironment.local.id * 213306333));
      GameApplet applet = new GameApplet();
      applet.setStub(new Stub());
      frame = new Frame("Client");
      frame.setLayout(new BorderLayout());
      frame.add(applet, BorderLayout.CENTER);
      frame.addWindowListener(applet);
      frame.setVisible(true);
      // Insets are read after setVisible, once the frame has its border sizes, so the inner area
      // comes out at 765 by 503 pixels.
      java.awt.Insets insets = frame.getInsets();
      frame.setSize(765 + insets.left + insets.right, 503 + insets.top + insets.bottom);
      frame.setLocationRelativeTo(null);
      // No browser is involved, so init and start are called directly, after the frame is showing.
      applet.init();
      applet.start();
   }

   static String getParameter(String key) {
      return parameters.get(key);
   }

   private static File settingsFile() {
      String path = System.getProperty("client.settings");
      // Without client.settings, the file is .client_settings.properties in the user's home
      // directory.
      return path != null ? new File(path) : new File(System.getProperty("user.home"), ".client_settings.properties");
   }

   /** Reads the saved settings, then lets system properties override them. */
   static void loadSettings() {
      File file = settingsFile();
      // A missing file is skipped; a read error is printed, and startup goes on with whatever was
      // loaded.
      if(file.exists()) {
         try (InputStream in = new FileInputStream(file)) {
            settings.load(in);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      // A system property wins over the saved key, which wins over the built-in value; with
      // client.host unset and host=example saved, host becomes example.
      host = System.getProperty("client.host", settings.getProperty("host", host));
      // A port that is not a number makes parseInt throw, and loadSettings does not catch it.
      defaultPort = Integer.parseInt(System.getProperty("client.port", settings.getProperty("port", Integer.toString(defaultPort))));
      // dragThreshold has no system property, so only the saved file changes it.
      dragThreshold = Integer.parseInt(settings.getProperty("dragThreshold", Integer.toString(dragThreshold)));
   }

   /** Writes the settings so that the next start reads them back. */
   static void saveSettings() {
      // Only dragThreshold is refreshed; host and port are written back as they were loaded from
      // the file, not as system properties overrode them.
      settings.setProperty("dragThreshold", Integer.toString(dragThreshold));
      try (OutputStream out = new FileOutputStream(settingsFile())) {
         settings.store(out, null);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   private static URL base() {
      try {
         return new URL("http", host, defaultPort, "/");
      } catch (MalformedURLException ex) {
         throw new IllegalStateException(ex);
      }
   }

   /** The applet's view of its page: this machine, and the parameters above. */
   private static final class Stub implements AppletStub {

      @Override
      public boolean isActive() {
         return true;
      }

      @Override
      public URL getDocumentBase() {
         return base();
      }

      @Override
      public URL getCodeBase() {
         return base();
      }

      @Override
      public String getParameter(String name) {
         return parameters.get(name);
      }

      @Override
      public AppletContext getAppletContext() {
         return null;
      }

      @Override
      public void appletResize(int width, int height) {}
   }
}
