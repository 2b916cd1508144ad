package oracle.sysman.assistants.rconfig.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/*
  RConfigResource
  Purpose : Look up the tool's messages in MessageList
 */

public class RConfigResource
{
  private static final ResourceBundle s_bundle =
    ResourceBundle.getBundle("oracle.sysman.assistants.rconfig.util.MessageList");

  public static String getString(String key)
  {
    return s_bundle.getString(key);
  }

  /**
   * The message with its {0}, {1}... placeholders filled from values.
   */
  public static String getString(String key, String[] values)
  {
    return MessageFormat.format(getString(key), (Object[]) values);
  }
}
