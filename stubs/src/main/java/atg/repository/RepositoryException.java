// Stand-in of the host: a repository error.
package atg.repository;

public class RepositoryException extends Exception {
  public RepositoryException(String pMessage) {
    super(pMessage);
  }

  public RepositoryException(Throwable pCause) {
    super(pCause);
  }
}
