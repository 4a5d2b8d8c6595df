// Stand-in of the host: logging switches and calls.
package atg.nucleus.logging;

public interface ApplicationLogging {
  boolean isLoggingError();
  boolean isLoggingWarning();
  boolean isLoggingInfo();
  boolean isLoggingDebug();
  void logError(String pMessage);
  void logError(Throwable pError);
  void logError(String pMessage, Throwable pError);
  /**
   * ATG also declares warning and info overloads that take a Throwable; this stub lacks them.
   */
  void logWarning(String pMessage);
  void logInfo(String pMessage);
  void logDebug(String pMessage);
  void logDebug(String pMessage, Throwable pError);
}
