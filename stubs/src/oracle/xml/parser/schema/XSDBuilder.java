/* Stand-in for the XML parser library's schema builder: hands on to the JDK's javax.xml.validation. */
package oracle.xml.parser.schema;

import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

public class XSDBuilder
{
  /** Builds the schema read from the stream; the URL is its system id. */
  public XMLSchema build(InputStream in, URL url) throws XSDException
  {
    try
    {
      SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      return new XMLSchema(factory.newSchema(new StreamSource(in, url == null ? null : url.toString())));
    }
    catch (Exception e)
    {
      throw new XSDException("Cannot build schema: " + e.getMessage(), e);
    }
  }
}
