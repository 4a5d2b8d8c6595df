// Stand-in of the host: PageableFormHandler, a form handler whose results a paging droplet pages through.
package atg.droplet.paging;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import java.io.IOException;
import java.util.List;
import javax.servlet.ServletException;
import javax.xml.transform.TransformerException;

public interface PageableFormHandler {
  List getFacetSources() throws TransformerException;

  int getCurrentPageNumber();

  int getTotalItemsCount();

  boolean gotoPage(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse, int pPageNumber)
      throws ServletException, IOException;
}
