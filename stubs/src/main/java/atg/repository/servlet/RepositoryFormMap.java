// Stand-in of the host: a map property in a form, as rows of keys and values that can be skipped.
package atg.repository.servlet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RepositoryFormMap {
  private List<String> mKeys = new ArrayList<>();
  private List<Object> mValues = new ArrayList<>();
  private final Set<Integer> mSkipped = new HashSet<>();

  public String[] getKeys() { return mKeys.toArray(new String[0]); }
  public void setKeys(String[] pKeys) { mKeys = new ArrayList<>(Arrays.asList(pKeys)); }

  public Object[] getValues() { return mValues.toArray(); }
  public void setValues(Object[] pValues) { mValues = new ArrayList<>(Arrays.asList(pValues)); }

  /** Sets the rows from "key=value" strings. */
  public void setKeysAndValues(String[] pKeysAndValues) {
    clear();
    for (String keyAndValue : pKeysAndValues) {
      int at = keyAndValue.indexOf('=');
      mKeys.add(keyAndValue.substring(0, at));
      mValues.add(keyAndValue.substring(at + 1));
    }
  }

  public Object get(int pIndex) { return mValues.get(pIndex); }

  public void add(Object pValue) { mValues.add(pValue); }

  public void setSkip(int pIndex, boolean pSkip) {
    if (pSkip)
      mSkipped.add(pIndex);
    else
      mSkipped.remove(pIndex);
  }

  public int size() { return mKeys.size(); }

  public boolean isEmpty() { return mKeys.isEmpty(); }

  public void clear() {
    mKeys.clear();
    mValues.clear();
    mSkipped.clear();
  }

  /** The rows that are not skipped, as a map. */
  public Map<String, Object> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < mKeys.size(); i++)
      if (!mSkipped.contains(i))
        map.put(mKeys.get(i), i < mValues.size() ? mValues.get(i) : null);
    return map;
  }

  public String toString() { return toMap().toString(); }
}
