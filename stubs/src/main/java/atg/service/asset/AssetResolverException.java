// Stand-in of the host: an asset URI that does not resolve.
package atg.service.asset;

public class AssetResolverException extends Exception {
  public AssetResolverException(String pMessage) {
    super(pMessage);
  }
}
