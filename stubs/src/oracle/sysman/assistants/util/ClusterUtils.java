/*
 * Stand-in for the assistants' ClusterUtils: answers the cluster's nodes, home, name and shared
 * paths from the stand-in cluster folder (cluster.properties).
 */
package oracle.sysman.assistants.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import oracle.ops.mgmt.cluster.ClusterInfoException;
import oracle.ops.mgmt.cluster.InvalidNodeListException;
import oracle.ops.mgmt.cluster.SharedDeviceException;
import oracle.ops.mgmt.cluster.StandInCluster;
import oracle.ops.mgmt.has.ClusterAliasException;
import oracle.ops.mgmt.has.UtilException;

public class ClusterUtils
{
  private static ClusterUtils _instance;

  private ClusterUtils()
  {
  }

  public static synchronized ClusterUtils getInstance()
  {
    if (_instance == null)
      _instance = new ClusterUtils();
    return _instance;
  }

  public String getLocalNode()
  {
    return StandInCluster.localNode();
  }

  /** The clusterware is configured: it has a home and nodes. */
  public boolean isCluster()
  {
    String crsHome = StandInCluster.get("crs.home");
    return crsHome != null && crsHome.length() > 0 && !StandInCluster.nodes().isEmpty();
  }

  public String[] getNodes()
  {
    return StandInCluster.nodes().toArray(new String[0]);
  }

  /** True when every node is a cluster node. */
  public boolean validateNodes(String[] nodes)
  {
    return StandInCluster.firstNonClusterNode(nodes) == null;
  }

  public String getCRSHome() throws UtilException
  {
    String crsHome = StandInCluster.get("crs.home");
    if (crsHome == null || crsHome.length() == 0)
      throw new UtilException("The clusterware home is not configured");
    return crsHome;
  }

  /** Node name to node number (a String): the 1-based position unless node.<name>.number says otherwise. */
  public Hashtable getClusterNodeMap() throws UtilException, ClusterInfoException
  {
    List<String> nodes = StandInCluster.nodes();
    if (nodes.isEmpty())
      throw new UtilException("The cluster has no nodes");
    Hashtable<String, String> map = new Hashtable<String, String>();
    for (int i = 0; i < nodes.size(); i++)
    {
      String number = StandInCluster.get("node." + nodes.get(i) + ".number");
      if (number == null || number.length() == 0)
        number = String.valueOf(i + 1);
      else
      {
        try
        {
          Integer.parseInt(number);
        }
        catch (NumberFormatException e)
        {
          throw new ClusterInfoException("The number " + number + " of node " + nodes.get(i) + " is not a number", e);
        }
      }
      map.put(nodes.get(i), number);
    }
    return map;
  }

  public String getClusterName() throws ClusterAliasException
  {
    String name = StandInCluster.get("name");
    if (name == null || name.length() == 0)
      throw new ClusterAliasException("The cluster name is not configured");
    return name;
  }

  public static boolean isShared(String path, String[] nodes)
  {
    return StandInCluster.isShared(path);
  }

  /**
   * Refuses nodes that are not cluster nodes, then paths that are not shared (a trailing wildcard
   * part, like /dev/sd*, counts by its prefix).
   */
  public static void areSharedPaths(String[] paths, String[] nodes)
    throws SharedDeviceException, InvalidNodeListException
  {
    String node = StandInCluster.firstNonClusterNode(nodes);
    if (node != null)
      throw new InvalidNodeListException("Node " + node + " is not a cluster node");
    List<String> notShared = new ArrayList<String>();
    for (String path : paths)
    {
      String prefix = path;
      int wildcard = path.indexOf('*');
      if (wildcard >= 0)
        prefix = path.substring(0, wildcard);
      if (!StandInCluster.isShared(prefix))
        notShared.add(path);
    }
    if (!notShared.isEmpty())
      throw new SharedDeviceException("These paths are not shared by all nodes: " + String.join(",", notShared));
  }
}
