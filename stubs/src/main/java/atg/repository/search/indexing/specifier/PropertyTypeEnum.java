// Stand-in of the host: PropertyTypeEnum, the data type of an indexed meta property.
package atg.repository.search.indexing.specifier;

public enum PropertyTypeEnum {
  STRING, INTEGER, FLOAT, DATE, BOOLEAN
}
