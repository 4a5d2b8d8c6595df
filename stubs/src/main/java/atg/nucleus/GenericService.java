// Stand-in of the host: the base of Nucleus components (logging, name, start).
package atg.nucleus;

import atg.nucleus.logging.ApplicationLogging;

public class GenericService implements ApplicationLogging {
  private boolean mLoggingError = true;
  private boolean mLoggingWarning = true;
  /**
   * Info logging starts off here, whereas ATG components have it on by default.
   */
  private boolean mLoggingInfo = false;
  private boolean mLoggingDebug = false;
  private String mAbsoluteName;

  public boolean isLoggingError() { return mLoggingError; }
  public void setLoggingError(boolean pValue) { mLoggingError = pValue; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public void setLoggingWarning(boolean pValue) { mLoggingWarning = pValue; }
  public boolean isLoggingInfo() { return mLoggingInfo; }
  public void setLoggingInfo(boolean pValue) { mLoggingInfo = pValue; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean pValue) { mLoggingDebug = pValue; }

  public void logError(String pMessage) { log("error", pMessage, null); }
  public void logError(Throwable pError) { log("error", null, pError); }
  public void logError(String pMessage, Throwable pError) { log("error", pMessage, pError); }
  public void logWarning(String pMessage) { log("warning", pMessage, null); }
  public void logInfo(String pMessage) { log("info", pMessage, null); }
  public void logDebug(String pMessage) { log("debug", pMessage, null); }
  public void logDebug(String pMessage, Throwable pError) { log("debug", pMessage, pError); }

  private void log(String pLevel, String pMessage, Throwable pError) {
    // Output goes straight to standard error instead of through ATG's log listeners.
    System.err.println("**** " + pLevel + "\t" + getAbsoluteName() + "\t"
        + (pMessage != null ? pMessage : "") + (pError != null ? " " + pError : ""));
  }

  public String getAbsoluteName() { return mAbsoluteName; }
  public void setAbsoluteName(String pName) { mAbsoluteName = pName; }

  /** Looks a component up in the global Nucleus. */
  public Object resolveName(String pName) {
    return Nucleus.getGlobalNucleus().resolveName(pName);
  }

  /** Called once after the properties are set. */
  public void doStartService() throws ServiceException {
  }
}
