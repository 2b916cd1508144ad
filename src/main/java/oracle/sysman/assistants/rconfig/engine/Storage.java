package oracle.sysman.assistants.rconfig.engine;

import oracle.ops.mgmt.asm.ASMConfigurationException;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.util.ClusterUtils;

/**
 * Tells whether a database's files can be reached from all nodes of the cluster.
 */
public class Storage
{
  /**
   * LOCAL_STORAGE_SHARED when every file is reachable from all nodes: on ASM its disk group is
   * mounted on all nodes, elsewhere its path is shared. Otherwise the area's NOT_SHARED message.
   *
   * @param area "Data File" or "Recovery Area"
   * @param bCurrentStorage the files are the database's current ones
   */
  public static String areFilesAccessible(String localStorageType, ASMInstance asminstance, String[] files,
                                          String area, String[] nodeList, String localNode,
                                          boolean bCurrentStorage, String requestName)
    throws InvalidConfigurationException
  {
    String notShared = RConfigResource.getString(area.equals("Recovery Area") ? "LOCAL_STORAGE_RECOVERY_NOT_SHARED"
                                                                              : "LOCAL_STORAGE_DATAFILES_NOT_SHARED");
    try
    {
      for (int i = 0; i < files.length; i++)
      {
        Trace.out(area + " " + files[i]);
        if (localStorageType.equals("ASM"))
        {
          asminstance.createUtilASMInstanceRAC(nodeList);
          if (!asminstance.isDiskGroupMountedOnAllNodes(extractDiskGroup(files[i], false), nodeList).equals("TRUE"))
            return notShared;
        }
        else if (!ClusterUtils.isShared(files[i], nodeList))
          return notShared;
      }
      return RConfigResource.getString("LOCAL_STORAGE_SHARED");
    }
    catch (ASMConfigurationException e)
    {
      throw new InvalidConfigurationException(e);
    }
  }

  /**
   * The disk group of an ASM location: "+DATA/orcl/system01.dbf" gives "+DATA", or "DATA" without
   * the plus.
   */
  public static String extractDiskGroup(String location, boolean keepPlus) throws InvalidConfigurationException
  {
    if (location == null || !location.startsWith("+"))
      throw new InvalidConfigurationException(RConfigResource.getString("DISKGROUP_NAME_NOT_VALID"));
    int slash = location.indexOf('/');
    String diskgroup = (slash == -1) ? location : location.substring(0, slash);
    return keepPlus ? diskgroup : diskgroup.substring(1);
  }

  /**
   * The files stay where they are: a conversion needs them on shared storage already.
   */
  public boolean isDataTransferRequired()
  {
    return false;
  }
}
