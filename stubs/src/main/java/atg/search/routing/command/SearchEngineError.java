// Stand-in of the host: SearchEngineError, an error the engine reports in a response.
package atg.search.routing.command;

public class SearchEngineError {
  private final String mCode;
  private final String mDescription;

  public SearchEngineError(String pCode, String pDescription) {
    mCode = pCode;
    mDescription = pDescription;
  }

  public String getCode() { return mCode; }
  public String getDescription() { return mDescription; }
}
