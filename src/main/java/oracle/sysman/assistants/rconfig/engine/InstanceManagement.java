package oracle.sysman.assistants.rconfig.engine;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.util.InstanceEntryManipulatorOPS;
import oracle.sysman.assistants.util.OsUtilsBase;

/**
 * Helpers for instance names, startup files and the instances' Windows services.
 */
public class InstanceManagement
{
  public static String convertListToString(List list)
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < list.size(); i++)
    {
      if (i > 0)
        buf.append(",");
      buf.append(list.get(i));
    }
    return buf.toString();
  }

  public static String convertStringArrayToString(String[] values)
  {
    return convertListToString(Arrays.asList(values));
  }

  /**
   * The standard startup file of an instance: <home>/dbs/spfile<sid>.ora (init<sid>.ora for a
   * plain parameter file; the folder is database on Windows).
   *
   * @param bSPFile an spfile rather than an init file
   * @param bWithFileName the file's path; false gives its folder
   * @param folder a folder to use instead of the home's
   */
  public static String getStdLocationForStartupFiles(String oracleHome, String sid, boolean bSPFile,
                                                     boolean bWithFileName, String folder)
  {
    if (folder == null)
      folder = oracleHome + File.separator + (OsUtilsBase.isWindows() ? "database" : "dbs");
    if (!bWithFileName)
      return folder;
    return folder + File.separator + (bSPFile ? "spfile" : "init") + sid + ".ora";
  }

  /**
   * Adds the Windows service of a database instance on a node.
   */
  public static void addEntry(InstanceEntryManipulatorOPS manipulator, String sid, String node, String firstNode,
                              String dbUniqueName)
  {
    Trace.out("Adding service of " + sid + " on " + node + " (first node " + firstNode + ")");
    manipulator.addEntry(sid, node, dbUniqueName);
  }

  /**
   * Adds the Windows service of an ASM instance on a node.
   */
  public static void addOSMEntry(InstanceEntryManipulatorOPS manipulator, String sid, String node, String firstNode,
                                 boolean bCluster)
  {
    Trace.out("Adding ASM service of " + sid + " on " + node + " (first node " + firstNode + ", cluster " + bCluster + ")");
    manipulator.addOSMEntry(sid, node);
  }
}
