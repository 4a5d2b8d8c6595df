// Stand-in of the host: the generic form that loads, adds and updates one repository item.
package atg.repository.droplet;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.droplet.DropletException;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.repository.servlet.RepositoryFormList;
import atg.repository.servlet.RepositoryFormMap;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.servlet.ServletException;

public class RepositoryFormHandler extends GenericService {
  private MutableRepository mRepository;
  private String mItemDescriptorName;
  private String mRepositoryId;
  private RepositoryItem mRepositoryItem;
  private RepositoryItem mParentRepositoryItem;
  private final Vector<DropletException> mFormExceptions = new Vector<>();

  /** A form value set to null; the item's value does not show through it. */
  private static final Object NULL = new Object();

  /** The form values keyed by upper-cased property name; an unset key reads the item's value. */
  private final Hashtable<String, Object> mValue = new Hashtable<String, Object>() {
    public synchronized Object get(Object pKey) {
      Object value = super.get(pKey);
      if (value == NULL)
        return null;
      String name = value == null ? getPropertyName((String) pKey) : null;
      if (name == null)
        return value;
      value = toFormValue(name, mRepositoryItem == null ? null : mRepositoryItem.getPropertyValue(name));
      if (value instanceof RepositoryFormHashtable || value instanceof RepositoryFormList
          || value instanceof RepositoryFormMap)
        super.put((String) pKey, value);
      return value;
    }
  };

  public MutableRepository getRepository() { return mRepository; }
  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }

  public String getItemDescriptorName() { return mItemDescriptorName; }
  public void setItemDescriptorName(String pName) { mItemDescriptorName = pName; }

  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return mRepository.getItemDescriptor(mItemDescriptorName);
  }

  public String getRepositoryId() { return mRepositoryId; }

  /** Loads the item with this id and clears the form values. */
  public void setRepositoryId(String pId) {
    mRepositoryId = pId;
    mValue.clear();
    try {
      mRepositoryItem = pId == null ? null : mRepository.getItem(pId, mItemDescriptorName);
    } catch (RepositoryException e) {
      mRepositoryItem = null;
      logError(e);
    }
  }

  public RepositoryItem getRepositoryItem() { return mRepositoryItem; }

  /** The item a new item is linked under. */
  public RepositoryItem getParentRepositoryItem() { return mParentRepositoryItem; }
  public void setParentRepositoryItem(RepositoryItem pParent) { mParentRepositoryItem = pParent; }

  public Dictionary getValue() { return mValue; }

  /** The form value of a property path such as "a" or "a.b"; b is read through a's item. */
  public Object getValueProperty(String pPath) {
    String[] names = pPath.split("\\.");
    Object value = mValue.get(names[0].toUpperCase());
    for (int i = 1; i < names.length && value != null; i++) {
      RepositoryFormHashtable ref = (RepositoryFormHashtable) value;
      value = ref.get(names[i].toUpperCase());
      if (value == null && ref.getRepositoryItem() != null)
        value = ref.getRepositoryItem().getPropertyValue(names[i]);
    }
    return value;
  }

  public void setValueProperty(String pPath, Object pValue) {
    mValue.put(pPath.toUpperCase(), pValue == null ? NULL : pValue);
  }

  public void clearForm() {
    mValue.clear();
    mFormExceptions.clear();
  }

  public boolean isModified() { return !mValue.isEmpty(); }

  public void beforeGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
  }

  public boolean handleTabChange(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    return true;
  }

  public void addFormException(DropletException pException) { mFormExceptions.add(pException); }

  public Vector getFormExceptions() { return mFormExceptions; }

  public boolean getFormError() { return !mFormExceptions.isEmpty(); }

  public void resetFormExceptions() { mFormExceptions.clear(); }

  protected void preAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  /** Creates a transient item of the form's type, checks it, adds it and links it under the parent. */
  public boolean handleAdd(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    // This stub opens no transaction and never redirects; ATG's RepositoryFormHandler wraps the
    // change in a transaction and sends the page to its configured success or error URL.
    resetFormExceptions();
    try {
      MutableRepositoryItem item = mRepository.createItem(mItemDescriptorName);
      mRepositoryItem = item;
      mRepositoryId = item.getRepositoryId();
      preAddItem(pRequest, pResponse);
      if (getFormError())
        return false;
      applyValues(item);
      mRepository.addItem(item);
      if (mParentRepositoryItem != null)
        linkUnder(mParentRepositoryItem, item);
    } catch (RepositoryException e) {
      addFormException(new DropletException(e.getMessage()));
      return false;
    }
    postAddItem(pRequest, pResponse);
    return !getFormError();
  }

  /** Checks the form, writes its values to the item and saves it. */
  public boolean handleUpdate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    // Here too the update runs with no transaction and no redirect to a success or error URL,
    // unlike ATG's form handler.
    resetFormExceptions();
    preUpdateItem(pRequest, pResponse);
    if (getFormError())
      return false;
    try {
      applyValues((MutableRepositoryItem) mRepositoryItem);
      mRepository.updateItem((MutableRepositoryItem) mRepositoryItem);
    } catch (RepositoryException e) {
      addFormException(new DropletException(e.getMessage()));
      return false;
    }
    postUpdateItem(pRequest, pResponse);
    return !getFormError();
  }

  /** Puts pChild in the parent property whose items it is of. */
  private void linkUnder(RepositoryItem pParent, RepositoryItem pChild) throws RepositoryException {
    GSAItemDescriptor parentDesc = (GSAItemDescriptor) pParent.getItemDescriptor();
    for (String name : parentDesc.getPropertyNames()) {
      String type = parentDesc.getItemType(name);
      if (type != null && mRepository.getItemDescriptor(type).areInstances(pChild.getItemDescriptor())) {
        Object value = pParent.getPropertyValue(name);
        if (value instanceof Collection) {
          Collection children = value instanceof Set ? new LinkedHashSet((Set) value) : new ArrayList((Collection) value);
          children.add(pChild);
          value = children;
        } else
          value = pChild;
        ((MutableRepositoryItem) pParent).setPropertyValue(name, value);
        return;
      }
    }
  }

  private String getPropertyName(String pKey) {
    try {
      for (String name : ((GSAItemDescriptor) getItemDescriptor()).getPropertyNames())
        if (name.toUpperCase().equals(pKey))
          return name;
    } catch (RepositoryException e) {
      logError(e);
    }
    return null;
  }

  /** The form's view of a property value: references, lists and maps become form objects. */
  private Object toFormValue(String pName, Object pValue) {
    try {
      GSAItemDescriptor desc = (GSAItemDescriptor) getItemDescriptor();
      Class type = desc.getPropertyDescriptor(pName).getPropertyType();
      String itemType = desc.getItemType(pName);
      if (RepositoryItem.class.isAssignableFrom(type))
        return new RepositoryFormHashtable((RepositoryItem) pValue);
      if (Collection.class.isAssignableFrom(type)) {
        RepositoryFormList list = new RepositoryFormList(mRepository, itemType);
        if (pValue != null)
          for (Object member : (Collection) pValue)
            list.add(itemType == null ? member : new RepositoryFormHashtable((RepositoryItem) member));
        return list;
      }
      if (Map.class.isAssignableFrom(type)) {
        RepositoryFormMap map = new RepositoryFormMap();
        if (pValue != null)
          for (Map.Entry entry : ((Map<?, ?>) pValue).entrySet()) {
            map.setKeys(append(map.getKeys(), String.valueOf(entry.getKey())));
            map.add(String.valueOf(entry.getValue()));
          }
        return map;
      }
    } catch (RepositoryException e) {
      logError(e);
    }
    return pValue;
  }

  private static String[] append(String[] pKeys, String pKey) {
    String[] keys = java.util.Arrays.copyOf(pKeys, pKeys.length + 1);
    keys[pKeys.length] = pKey;
    return keys;
  }

  /** Writes the form values that were set to the item, converted to the property types. */
  private void applyValues(MutableRepositoryItem pItem) throws RepositoryException {
    for (Map.Entry<String, Object> entry : new ArrayList<>(mValue.entrySet())) {
      String name = getPropertyName(entry.getKey());
      if (name != null)
        pItem.setPropertyValue(name, toItemValue(pItem, name, entry.getValue()));
    }
  }

  private Object toItemValue(RepositoryItem pItem, String pName, Object pValue) throws RepositoryException {
    if (pValue == NULL)
      return null;
    Class type = pItem.getItemDescriptor().getPropertyDescriptor(pName).getPropertyType();
    if (pValue instanceof RepositoryFormHashtable)
      return applySubValues((RepositoryFormHashtable) pValue);
    if (pValue instanceof RepositoryFormMap)
      return ((RepositoryFormMap) pValue).toMap();
    if (pValue instanceof RepositoryFormList) {
      Collection values = Set.class.isAssignableFrom(type) ? new LinkedHashSet() : new ArrayList();
      for (Object member : (List) pValue)
        values.add(member instanceof RepositoryFormHashtable ? applySubValues((RepositoryFormHashtable) member) : member);
      return values;
    }
    return pValue instanceof String ? convert((String) pValue, type) : pValue;
  }

  /** Writes the values edited for a referenced item to that item, and gives the item. */
  private RepositoryItem applySubValues(RepositoryFormHashtable pRef) throws RepositoryException {
    RepositoryItem item = pRef.getRepositoryItem();
    if (item == null)
      return null;
    for (Map.Entry<String, Object> entry : pRef.entrySet())
      for (String name : ((GSAItemDescriptor) item.getItemDescriptor()).getPropertyNames())
        if (name.toUpperCase().equals(entry.getKey()))
          ((MutableRepositoryItem) item).setPropertyValue(name, toItemValue(item, name, entry.getValue()));
    return item;
  }

  /** A form string as a value of the property's type; an empty string or "null" is null. */
  private static Object convert(String pValue, Class pType) throws RepositoryException {
    if (pValue.length() == 0 || pValue.equals("null"))
      return null;
    try {
      if (pType == Integer.class)
        return Integer.valueOf(pValue.trim());
      if (pType == Float.class)
        return Float.valueOf(pValue.trim());
      if (pType == Boolean.class)
        return Boolean.valueOf(pValue.trim());
      if (pType == Date.class)
        return new SimpleDateFormat("MM/dd/yyyy").parse(pValue.trim());
    } catch (NumberFormatException | ParseException e) {
      throw new RepositoryException("Cannot convert \"" + pValue + "\" to " + pType.getSimpleName());
    }
    return pValue;
  }
}
