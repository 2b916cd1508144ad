/*
 * Stand-in for the assistants' InstanceEntryManipulatorOPS: there is no Windows service manager
 * here, so the service entries of instances are only traced.
 */
package oracle.sysman.assistants.util;

import oracle.ops.mgmt.trace.Trace;

public class InstanceEntryManipulatorOPS
{
  InstanceEntryManipulatorOPS()
  {
  }

  public void addEntry(String sid, String node, String dbName)
  {
    Trace.out("Service entry: OracleService" + sid + " on " + node + " for " + dbName);
  }

  public void addOSMEntry(String sid, String node)
  {
    Trace.out("Service entry: OracleASMService" + sid + " on " + node);
  }
}
