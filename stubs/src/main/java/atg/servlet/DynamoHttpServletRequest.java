// Stand-in of the host: a page request with parameters, name resolution and rendered open parameters.
package atg.servlet;

import atg.nucleus.GenericService;
import atg.nucleus.naming.ParameterName;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamoHttpServletRequest extends GenericService {

  /** An open parameter that was rendered, with the parameters set at that moment. */
  public static class Rendered {
    public final String name;
    public final Map<String, Object> parameters;

    Rendered(String pName, Map<String, Object> pParameters) {
      name = pName;
      parameters = pParameters;
    }

    public String toString() { return name + parameters; }
  }

  private final Map<String, Object> mParameters = new HashMap<>();
  private final List<Rendered> mRendered = new ArrayList<>();

  public String getParameter(String pName) {
    Object value = mParameters.get(pName);
    return value == null ? null : value.toString();
  }

  public Object getParameter(ParameterName pName) { return getObjectParameter(pName.getName()); }

  public Object getObjectParameter(String pName) { return mParameters.get(pName); }

  public Object getObjectParameter(ParameterName pName) { return getObjectParameter(pName.getName()); }

  public void setParameter(String pName, Object pValue) { mParameters.put(pName, pValue); }

  public boolean serviceLocalParameter(String pName, DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse) {
    mRendered.add(new Rendered(pName, new HashMap<>(mParameters)));
    return true;
  }

  public boolean serviceLocalParameter(ParameterName pName, DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse) {
    return serviceLocalParameter(pName.getName(), pRequest, pResponse);
  }

  /** The open parameters rendered so far, in order. */
  public List<Rendered> getRendered() { return mRendered; }
}
