/*
 * Stand-in for the assistants' OsUtilsOPS: answers whether a SID runs on cluster nodes from the
 * stand-in cluster folder (sids.<node> and asm.<node>).
 */
package oracle.sysman.assistants.util;

import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.StandInCluster;

public class OsUtilsOPS
{
  /** True when the SID runs on one of the nodes; a node that can't be reached is refused. */
  public boolean isSIDPresent(String sid, String oracleHome, String[] nodes) throws ClusterException
  {
    for (String node : nodes)
    {
      if (StandInCluster.isUnreachable(node))
        throw new ClusterException("Cannot reach node " + node + " to look for the SID " + sid);
      if (StandInCluster.list("sids." + node).contains(sid) || StandInCluster.list("asm." + node).contains(sid))
        return true;
    }
    return false;
  }
}
