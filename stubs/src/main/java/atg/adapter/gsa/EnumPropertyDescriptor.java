// Stand-in of the host: EnumPropertyDescriptor, a property limited to a list of values.
package atg.adapter.gsa;

import atg.beans.DynamicPropertyDescriptor;

public class EnumPropertyDescriptor extends DynamicPropertyDescriptor {
  private final String[] mEnumeratedValues;

  public EnumPropertyDescriptor(String pName, String[] pEnumeratedValues) {
    super(pName, String.class);
    mEnumeratedValues = pEnumeratedValues;
  }

  /** The values in declaration order. */
  public String[] getEnumeratedValues() {
    return mEnumeratedValues;
  }
}
