/*
 * Logging entry point whose static log forwards to the Companion, where the call does nothing, so
 * any tag and text are discarded.
 */
package app.util2;

public final class DebugLogger {
   public static final DebugLogger.Companion Companion = new DebugLogger.Companion();

   public static final void log(String tag, String text) {
      Companion.log(tag, text);
   }

   public static final class Companion {
      public Companion() {
      }

      public final void log(String tag, String text) {
         // Intentionally does nothing.
      }
   }
}
