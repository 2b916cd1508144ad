package oracle.sysman.assistants.rconfig.util;

/*
  XMLHelper
  Purpose : Build the XML of the tool's results
 */

public class XMLHelper
{
  public static String createStartNode(String name)
  {
    return "<" + name + ">\n";
  }

  public static String createStartNode(String name, String attribute, String value)
  {
    return "<" + name + " " + attribute + "=\"" + value + "\">\n";
  }

  public static String createEndNode(String name)
  {
    return "</" + name + ">\n";
  }

  public static String replaceNullValue(String value)
  {
    return (value == null) ? "" : value;
  }

  /**
   * The value in single quotes, as a SQL string literal.
   */
  public static String getQuotedValue(String value)
  {
    return "'" + value + "'";
  }
}
