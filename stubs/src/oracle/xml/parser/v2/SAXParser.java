/*
 * Stand-in for the XML parser library's SAX parser: hands on to the JDK's namespace-aware SAX parser,
 * validating against the schema given by setXMLSchema.
 */
package oracle.xml.parser.v2;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import oracle.xml.parser.schema.XMLSchema;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SAXParser
{
  private XMLSchema _schema = null;
  private ErrorHandler _errorHandler = null;
  private ContentHandler _contentHandler = null;

  public void setXMLSchema(XMLSchema schema)
  {
    _schema = schema;
  }

  /** The library's modes name DTD and schema validation; the schema set here is always used. */
  public void setValidationMode(int mode)
  {
  }

  public void setErrorHandler(ErrorHandler handler)
  {
    _errorHandler = handler;
  }

  public void setContentHandler(ContentHandler handler)
  {
    _contentHandler = handler;
  }

  public void parse(InputSource source) throws IOException, SAXException
  {
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      if (_schema != null)
        factory.setSchema(_schema.getSchema());
      XMLReader reader = factory.newSAXParser().getXMLReader();
      reader.setErrorHandler(_errorHandler);
      reader.setContentHandler(_contentHandler);
      reader.parse(source);
    }
    catch (ParserConfigurationException e)
    {
      throw new SAXException(e);
    }
  }
}
