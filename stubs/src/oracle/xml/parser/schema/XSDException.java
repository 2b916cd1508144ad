/* Stand-in for the XML parser library's schema exception: a schema that can't be read or built. */
package oracle.xml.parser.schema;

public class XSDException extends Exception
{
  public XSDException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
