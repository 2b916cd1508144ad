/*
 * Stand-in for the assistants' NetworkUtilsOPS: answers the nodes' listeners from the
 * listener.<node> keys (NAME:port,...) of the stand-in cluster folder.
 */
package oracle.sysman.assistants.util;

import oracle.ops.mgmt.cluster.StandInCluster;

public class NetworkUtilsOPS
{
  private String[] _nodes;

  /** The listeners are the nodes' listener.<node> keys: the home is not read. */
  public NetworkUtilsOPS(String[] nodes, String oracleHome)
  {
    _nodes = nodes;
  }

  public NetworkUtilsOPS(String[] nodes, String oracleHome, boolean sharedHome)
  {
    this(nodes, oracleHome);
  }

  /** The listeners are not read from the cluster database: it is not kept. */
  public void setClustDbUtils(ClusterDatabaseUtils cdu)
  {
  }

  /** {port, prefix} of the listener of that name on one of the nodes (prefix: the name less _<NODE>); else null. */
  public String[] getLocalListenerProperties(String listenerName)
  {
    for (String node : _nodes)
    {
      for (String[] listener : StandInCluster.listeners(node))
      {
        if (listener[0].equalsIgnoreCase(listenerName))
        {
          String prefix = StandInCluster.listenerPrefix(listener[0], node);
          return new String[] { listener[1], prefix == null ? listener[0] : prefix };
        }
      }
    }
    return null;
  }

  /** The name of the listener using the port on the node, or null. */
  public String getListenerOnPort(String node, String port)
  {
    for (String[] listener : StandInCluster.listeners(node))
      if (listener[1].equals(port.trim()))
        return listener[0];
    return null;
  }

  /** LISTENER_<SID> upper-cased, without a leading '+'. */
  public static String getLocalListenerEntryName(String sid)
  {
    String name = sid.startsWith("+") ? sid.substring(1) : sid;
    return "LISTENER_" + name.toUpperCase();
  }
}
