/*
 * Stand-in for the assistants' OracleHome: answers from the inventory keys (home.<path>.nodes,
 * home.<path>.cluster) of the stand-in cluster folder.
 */
package oracle.sysman.assistants.util;

import java.util.List;

import oracle.ops.mgmt.cluster.StandInCluster;

public class OracleHome
{
  private String _home;

  public OracleHome(String home)
  {
    _home = home;
  }

  public String getHome()
  {
    return _home;
  }

  /** The nodes the home is installed on; empty when the home is not in the inventory. */
  public String[] getNodeNames(String inventoryLoc)
  {
    List<String> nodes = StandInCluster.homeNodes(_home);
    return nodes.toArray(new String[0]);
  }

  public boolean isClusterInstalled(String inventoryLoc)
  {
    return "true".equalsIgnoreCase(StandInCluster.get("home." + _home + ".cluster"));
  }
}
