/*
 * A static holder; the image stays null until some caller assigns it.
 */
import java.awt.Image;

/**
 * Holds the off-screen image that the loading screen's progress bar is drawn into.
 */
public final class StartupImages {

   static Image background;
}
