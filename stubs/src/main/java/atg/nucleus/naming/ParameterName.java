// Stand-in of the host: the name of a droplet parameter.
package atg.nucleus.naming;

public class ParameterName {
  private final String mName;

  private ParameterName(String pName) { mName = pName; }

  public static ParameterName getParameterName(String pName) { return new ParameterName(pName); }

  public String getName() { return mName; }

  public String toString() { return mName; }
}
