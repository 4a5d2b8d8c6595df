// Stand-in of the host: describes one attribute of a tag converter.
package atg.droplet;

public class TagAttributeDescriptor {
  private final String mName;

  public TagAttributeDescriptor(String pName, String pDescription, boolean pOptional, boolean pAutomatic) {
    mName = pName;
  }

  public String getName() { return mName; }
}
