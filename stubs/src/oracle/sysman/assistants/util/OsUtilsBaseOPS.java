/*
 * Stand-in for the assistants' OsUtilsBaseOPS: hands out the cluster OS utilities.
 */
package oracle.sysman.assistants.util;

public class OsUtilsBaseOPS
{
  public static OsUtilsOPS getOsUtilsOPS()
  {
    return new OsUtilsOPS();
  }
}
