/* Stand-in for the XML parser library's schema object: holds the JDK's compiled javax.xml schema. */
package oracle.xml.parser.schema;

import javax.xml.validation.Schema;

public class XMLSchema
{
  private final Schema _schema;

  XMLSchema(Schema schema)
  {
    _schema = schema;
  }

  public Schema getSchema()
  {
    return _schema;
  }
}
