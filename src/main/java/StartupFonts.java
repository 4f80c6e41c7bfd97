/*
 * A static holder; the font stays null until some caller assigns it.
 */
import java.awt.Font;

/**
 * Holds the AWT font of the loading screen shown before the cache's fonts are loaded.
 */
public final class StartupFonts {

   static Font font;
}
