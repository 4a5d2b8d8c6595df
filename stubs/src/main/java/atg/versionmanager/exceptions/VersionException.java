// Stand-in of the host: a versioning error.
package atg.versionmanager.exceptions;

public class VersionException extends Exception {
  public VersionException(String pMessage) {
    super(pMessage);
  }
}
