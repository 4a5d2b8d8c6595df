// Stand-in of the host: the base of droplets, which render open parameters of the request.
package atg.servlet;

import atg.nucleus.GenericService;
import java.io.IOException;
import javax.servlet.ServletException;

public abstract class DynamoServlet extends GenericService {
  public abstract void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;
}
