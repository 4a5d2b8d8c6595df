// Stand-in of the host: the current request and the current user's profile.
package atg.servlet;

import atg.repository.RepositoryItem;

public class ServletUtil {
  /**
   * Shared by all threads, unlike ATG's per-thread current request.
   */
  private static DynamoHttpServletRequest sCurrentRequest;
  private static RepositoryItem sCurrentUserProfile;

  public static DynamoHttpServletRequest getCurrentRequest() { return sCurrentRequest; }
  public static void setCurrentRequest(DynamoHttpServletRequest pRequest) { sCurrentRequest = pRequest; }

  public static RepositoryItem getCurrentUserProfile() { return sCurrentUserProfile; }
  public static void setCurrentUserProfile(RepositoryItem pProfile) { sCurrentUserProfile = pProfile; }
}
