package oracle.sysman.assistants.rconfig.parser;

import org.xml.sax.Attributes;

/**
 * An object built from an element of the input collateral. It receives its child elements: the
 * object returned by startChild receives the child's own children and its endChild.
 */
public interface ConfigElement
{
  public ConfigElement startChild(String uri, String localName, String qName,
                                  Attributes attributes, String chData);

  public void endChild(String uri, String localName, String name, String chData);
}
