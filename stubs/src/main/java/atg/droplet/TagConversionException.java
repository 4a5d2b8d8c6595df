// Stand-in of the host: a value a tag converter cannot convert.
package atg.droplet;

public class TagConversionException extends Exception {
  public TagConversionException(String pMessage) {
    super(pMessage);
  }
}
