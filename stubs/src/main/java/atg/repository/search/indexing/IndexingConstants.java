// Stand-in of the host: IndexingConstants, the data type names stored on ranking properties.
package atg.repository.search.indexing;

public interface IndexingConstants {
  String PROP_TYPE_STRING = "string";
  String PROP_TYPE_INTEGER = "integer";
  String PROP_TYPE_FLOAT = "float";
  String PROP_TYPE_DATE = "date";
  String PROP_TYPE_BOOLEAN = "boolean";
}
