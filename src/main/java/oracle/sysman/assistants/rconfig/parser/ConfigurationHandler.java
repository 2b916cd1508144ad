/*
 * Turns rconfig XML into a Request as a SAX handler. processElement maps the first element below
 * the RConfig root to one of four Request types and stores it in request. Each deeper element goes
 * to its enclosing element's ConfigElement through startChild, and its trimmed text goes to
 * endChild when it closes. A stack of StackEntry objects mirrors the open elements.
 */
package oracle.sysman.assistants.rconfig.parser;

import java.util.Stack;

import javax.xml.parsers.SAXParser;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.engine.ASMConvertToRAC;
import oracle.sysman.assistants.rconfig.engine.AddInstanceToRAC;
import oracle.sysman.assistants.rconfig.engine.DeleteInstanceFromRAC;
import oracle.sysman.assistants.rconfig.engine.RACConversion;
import oracle.sysman.assistants.rconfig.engine.Request;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
   The ConfigurationHandler class is extended from DefaultHandler and over-riding
   the required handler methods for XML action.
*/

public class ConfigurationHandler extends DefaultHandler {
  /**
   * One StackEntry per open element below RConfig, pushed even without a ConfigElement so pushes
   * and pops stay paired.
   */
  private Stack           stack    = new Stack();
  private SAXParser        parser = null;
  public Request              request = null;

  /**
   * Collects character data between consecutive start and end events.
   */
  private transient StringBuffer chData                                  = new StringBuffer();
  public void startDocument() {
  }

  /**
   * Only local names are compared, so a namespace-aware parser is assumed; any other name yields
   * null.
   */
  public ConfigElement processElement(String uri, String localName, String qName,
                                   Attributes attributes) {
    if(localName.equals("ConvertToRAC")){
       RACConversion racConversion = new RACConversion();
       request = racConversion;
       Trace.out("RACConversion request created");
       return racConversion;
    }else if(localName.equals("AddInstanceToRAC")){
       AddInstanceToRAC addInstance = new AddInstanceToRAC();
       request = addInstance;
       Trace.out("AddInstanceToRAC request created");
       return addInstance;
    }else if(localName.equals("DeleteInstanceFromRAC")){
       DeleteInstanceFromRAC deleteInstance = new DeleteInstanceFromRAC();
       request = deleteInstance;
       Trace.out("DeleteInstanceFromRAC request created");
       return deleteInstance;
    }else if(localName.equals("ConvertToClusteredASM")){
       ASMConvertToRAC asmRACConversion = new ASMConvertToRAC();
       request = asmRACConversion;
       Trace.out("ASMRACConversion request created");
       return asmRACConversion;
    }
    else {
       return null;
    }
  }
   
  public void startElement(String uri, String localName, String qName,
                           Attributes attributes) {

    Trace.out( "localName=" + localName);

    // The root wrapper is neither pushed nor passed on, matching the skip in endElement.
    if (localName.equals("RConfig")) {
      return;
    }
    ConfigElement ret = null;
    if (stack.empty()) {
      ret = processElement(uri, localName, qName, attributes);
    }
    else {
      StackEntry sep = (StackEntry)stack.peek();
      // A null entry means the enclosing element was unrecognised, so its whole subtree is
      // ignored.
      if (sep._parentObject != null) {
         // Text passed here is whatever arrived since the last event, untrimmed, such as
         // whitespace after the parent's start tag.
         ret = sep._parentObject.startChild(uri, localName, qName, attributes, (chData==null)?"":chData.toString());
      }
    }
    StackEntry se = new StackEntry(localName, ret);
    stack.push(se);
    // Resetting the buffer ties the text read next to this element only.
    chData = null;
  }

    public void endElement(String uri, String localName, String name)
            throws SAXException {
        Trace.out("endElement localName=" + localName);
        if (localName.equals("RConfig")) {
            return;
        }
        if (!stack.empty()) {
            StackEntry sep = (StackEntry)stack.pop();
            if (sep._parentObject != null) {
                // For example, with <SourceDBHome> /x </SourceDBHome> inside ConvertToRAC, the
                // popped entry holds what RACConversion.startChild returned, and endChild gets
                // "/x".
                sep._parentObject.endChild(uri, localName, name, (chData==null)?"":chData.toString().trim());
            }
        }
        chData = null;
    }
    
  public void characters(char[] ch, int start, int length) throws SAXException {
    // The buffer is created on the first chunk after a reset; SAX may split one text node into
    // several chunks, which are appended.
    if (chData == null) {
        chData = new StringBuffer();
    }
    chData.append(ch, start, length);
  }
  
  private class StackEntry {
      String        _localName      = null;
      ConfigElement _parentObject   = null;

      StackEntry(String nodeName, ConfigElement element) {
          _localName = nodeName;
          _parentObject = element;
      }
  }
}
