/*
 * Stand-in for the assistants' InstanceEntryManipulatorOPS: there is no Windows service manager
 * here, so the service entries of instances are only kept in a list.
 */
package oracle.sysman.assistants.util;

import java.util.ArrayList;
import java.util.List;

import oracle.ops.mgmt.trace.Trace;

public class InstanceEntryManipulatorOPS
{
  private List<String> _entries = new ArrayList<String>();

  InstanceEntryManipulatorOPS()
  {
  }

  public void addEntry(String sid, String node, String dbName)
  {
    String entry = "OracleService" + sid + " on " + node + " for " + dbName;
    Trace.out("Service entry: " + entry);
    _entries.add(entry);
  }

  public void addOSMEntry(String sid, String node)
  {
    String entry = "OracleASMService" + sid + " on " + node;
    Trace.out("Service entry: " + entry);
    _entries.add(entry);
  }

  public List<String> getEntries()
  {
    return _entries;
  }
}
