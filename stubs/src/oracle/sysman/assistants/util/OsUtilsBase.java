/*
 * Stand-in for the assistants' OsUtilsBase: tells whether the process runs on Windows.
 */
package oracle.sysman.assistants.util;

public class OsUtilsBase
{
  public static boolean isWindows()
  {
    return System.getProperty("os.name", "").startsWith("Windows");
  }
}
