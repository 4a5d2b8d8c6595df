// Stand-in of the host: FileExtensionConstraint, documents with one file extension.
package atg.search.routing.command.search;

public class FileExtensionConstraint extends BaseConstraint {
  private final String mFileExtension;

  public FileExtensionConstraint(String pFileExtension) {
    mFileExtension = pFileExtension;
  }

  public static String getTag() { return "fileExtension"; }

  public String getFileExtension() { return mFileExtension; }
}
