package oracle.sysman.assistants.rconfig.parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.engine.RConfigEngine;
import oracle.sysman.assistants.rconfig.engine.Request;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.util.OsUtilsBase;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDException;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class implements SAX Parser with DefaultHandler. Validating the input
 * collateral with the XMLSCHEMA is achieved by calling XSD builder
 * API's and URL constructor followed by associating the schema with
 * DTD/Schema aware SAXParser.
 *
 * @see     DefaultHandler
 */
public class ConfigParser
{
  /**
   * Builds instance of the SAXParser to be invoked for validating the
   * input collateral.
   *
   * @param input xml filename, or null to read the xml from standard input
   * @return reference to the populated request object.
   * @throws ParserException Explanation about the unexpected outcome.
   */
  public static Request parse(String input) throws ParserException
  {
    ConfigurationHandler handler = new ConfigurationHandler();
    FileReader fr = null;

    try
    {
      SAXParser parser = new SAXParser();
      XSDBuilder xsdbuilder = new XSDBuilder();
      // Resolved against the working directory, not the classpath.
      URL url = createURL("oracle/sysman/assistants/rconfig/parser/rconfig.xsd");
      InputStream is = ConfigurationHandler.class.getResourceAsStream("rconfig.xsd");
      // A missing resource is only traced, and build still runs with a null stream. Whatever it
      // throws is wrapped by the catches below.
      if (is == null)
        Trace.out("Cannot find rconfig.xsd");

      XMLSchema xmlschema = xsdbuilder.build(is, url);
      parser.setXMLSchema(xmlschema);
      parser.setValidationMode(3);
      // Interprets validation errors and reports them with a proper description.
      parser.setErrorHandler(new ConfigErrorHandler());
      parser.setContentHandler(handler);
      InputSource isource = null;
      if (input == null)
      {
        Trace.out("Input File is null, parsing system.in inputStream");
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream inBytes = new ByteArrayOutputStream();
        int nread = 0;
        // Reads until end of stream or a zero-length read, and decodes the whole input at once.
        while ((nread = System.in.read(buffer, 0, buffer.length)) > 0)
        {
          inBytes.write(buffer, 0, nread);
        }
        String inStr = inBytes.toString();
        // Whitespace before an XML declaration makes the document malformed.
        inStr = inStr.trim();

        isource = new InputSource(new StringReader(inStr));
      }
      else
      {
        Trace.out("Input File is not null, parsing input file xml");
        File inputFile = new File(input);
        // Relative paths on Windows are taken from the rconfig.user.dir property. Elsewhere they
        // are taken from the working directory.
        if (OsUtilsBase.isWindows() && !inputFile.isAbsolute())
          input = System.getProperty("rconfig.user.dir") + File.separator + input;
        Trace.out("Input xml Path : " + input);
        fr = new FileReader(input);
        isource = new InputSource(fr);
      }
      Trace.out("validating the input against rconfig.xsd:");
      parser.parse(isource);
      Trace.out("Validated input against rconfig schema:");
    }
    catch (XSDException xe)
    {
      Trace.out(xe);
      throw new ParserException("Cannot build XSD", xe);
    }
    catch (SAXException se)
    {
      Trace.out(se);
      throw new ParserException("Cannot obtain SAXParser", se);
    }
    catch (IOException ioe)
    {
      // Covers any IOException, including read failures on standard input.
      Trace.out(ioe);
      throw new ParserException("File Not Found", ioe);
    }
    catch (Exception ex)
    {
      Trace.out(ex);
      throw new ParserException("Unknown Exception From Parser",ex);
    }
    finally
    {
      try
      {
        if (fr != null)
          fr.close();
      }
      catch (IOException ioe)
      {
        Trace.out(ioe);
      }
    }

    // Filled by the content handler during parse.
    return handler.request;
  }

  /**
   * Framing the URL needed for validating the schema with relative file path.
   *
   * @param fileName rconfig.xsd with path
   * @return The URL constructed with file name.
   * @throws java.net.MalformedURLException
   */
  private static URL createURL(String fileName) throws MalformedURLException
  {
    File file = new File(fileName);
    String path = file.getAbsolutePath();
    Trace.out("PATH=" + path);
    String fs = System.getProperty("file.separator");
    if (fs.length() == 1)
    {
      char sep = fs.charAt(0);
      if (sep != '/')
        path = path.replace(sep, '/');
      if (path.charAt(0) != '/')
        path = "/" + path;
    }
    path = "file://" + path;
    URL url = new URL(path);
    Trace.out("URL=" + url);
    return url;
  }

  /**
   * Default handler class overrides which 'report' parse errors and warnings
   * to the user.
   *
   * @see     DefaultHandler
   */
  private static class ConfigErrorHandler extends DefaultHandler
  {
    public void warning(SAXParseException e) throws SAXException
    {
      // Warnings are only traced; parsing goes on.
      interpret(e);
    }

    public void error(SAXParseException e) throws SAXException
    {
      RConfigEngine.outputException(interpret(e),null);
      // Any schema error ends the process with status 1 right here, so parse never returns and
      // never throws ParserException for invalid input.
      System.exit(1);
    }

    public void fatalError(SAXParseException e) throws SAXException
    {
      RConfigEngine.outputException(interpret(e),null);
      // Fatal errors such as malformed XML also end the process with status 1 instead of reaching
      // the catch blocks in parse.
      System.exit(1);
    }

    private String interpret(SAXParseException e)
    {
      Trace.out("   Line number: " + e.getLineNumber());
      Trace.out("   Column number: " + e.getColumnNumber());
      Trace.out("   Message: " + e.getMessage());

      // Matches on message text: a message naming InstancePrefix wins over one naming Role, and
      // any other message is passed through unchanged.
      if ( e.getMessage().indexOf("InstancePrefix") != -1)
        return (RConfigResource.getString("INVALID_PREFIX"));
      else if ( e.getMessage().indexOf("Role") != -1)
        return (RConfigResource.getString("INVALID_ROLE"));
      else
        return e.getMessage();
    }
  }
}
