/*
 * Pairs a throwable with a message and flattens any throwable into one report line by printing its
 * stack trace into a string and reading it back line by line. A wrapped error contributes its
 * message first, and then its cause is what gets printed and read.
 */
import java.io.PrintWriter;
import java.io.StringWriter;

/** A runtime failure with details added by the code it passed through. */
public final class WrappedException extends RuntimeException {

   /** The x of the point the camera follows (its focus), in scene units. */
   static int focusX;

   Throwable cause;
   String message;

   WrappedException(Throwable cause, String message) {
      this.cause = cause;
      this.message = message;
   }

   /**
    * One line for an error report: the details of each wrapper, then the cause's class and message
    * and its stack frames as "Class.method(File:line)" joined by spaces.
    */
   static String summarizeThrowable(Throwable error) {
      String summary = "";
      // Only the outermost wrapper is unwrapped: its message leads and its cause is printed in its
      // place.
      if(error instanceof WrappedException) {
         WrappedException wrapped = (WrappedException)error;
         summary = wrapped.message + " | ";
         error = wrapped.cause;
      }

      StringWriter text = new StringWriter();
      error.printStackTrace(new PrintWriter(text));
      String[] lines = text.toString().split("\n");
      // The first printed line is the throwable's class name with its message.
      summary = summary + lines[0].trim();
      for(int index = 1; index < lines.length; ++index) {
         String line = lines[index].trim();
         // Only frame lines count, so "Caused by" and "... more" lines drop out; "at
         // A.b(A.java:12)" becomes "A.b(A:12)".
         if(line.startsWith("at ")) {
            summary = summary + ' ' + line.substring(3).replace(".java:", ":");
         }
      }

      return summary;
   }
}
