/*
 * Stand-in for the assistants' InstanceEntryManagerOPS: hands out the manipulator of the Windows
 * service entries of cluster instances.
 */
package oracle.sysman.assistants.util;

public class InstanceEntryManagerOPS
{
  public static InstanceEntryManipulatorOPS getInstanceEntryManipulator(String oracleHome, boolean sharedHome)
  {
    return new InstanceEntryManipulatorOPS();
  }
}
