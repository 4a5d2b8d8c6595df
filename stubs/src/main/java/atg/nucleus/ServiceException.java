// Stand-in of the host: a component failed to start.
package atg.nucleus;

public class ServiceException extends Exception {
  public ServiceException(String pMessage) {
    super(pMessage);
  }
}
