/* Stand-in for the ASM management library's ASM: answers from the stand-in cluster folder. */
package oracle.ops.mgmt.asm;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.ops.mgmt.cluster.StandInCluster;
import oracle.ops.mgmt.cluster.Version;

public class ASM
{
  private ASM()
  {
  }

  /** The node's single-instance ASM SIDs (asm.<node>), then its instances of registered ASM entries. */
  public static String[] getInstances(String node, Version v) throws ASMConfigurationException
  {
    List<String> sids = new ArrayList<String>(StandInCluster.list("asm." + node));
    for (Properties p : StandInCluster.resources("asm"))
    {
      List<String> instances = StandInCluster.split(p.getProperty("instances"));
      List<String> nodes = StandInCluster.split(p.getProperty("nodes"));
      for (int i = 0; i < instances.size() && i < nodes.size(); i++)
        if (nodes.get(i).equals(node) && !sids.contains(instances.get(i)))
          sids.add(instances.get(i));
    }
    return sids.toArray(new String[0]);
  }

  /** The home of the registered ASM entry holding the SID, else asm.home for a node's single-instance ASM. */
  public static String getOracleHome(String sid, String node, Version v)
    throws ASMInstanceNotExistException, ASMConfigurationException
  {
    Properties p = StandInCluster.findResourceByInstance(sid, "asm");
    if (p != null)
      return p.getProperty("home");
    if (StandInCluster.list("asm." + node).contains(sid))
      return StandInCluster.get("asm.home");
    throw new ASMInstanceNotExistException("ASM instance " + sid + " does not exist on node " + node);
  }
}
