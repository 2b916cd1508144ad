/*
 * Stand-in for the assistants' NetworkUtilsOPS: answers the nodes' listeners from the
 * listener.<node> keys (NAME:port,...) of the stand-in cluster folder.
 */
package oracle.sysman.assistants.util;

import oracle.ops.mgmt.cluster.StandInCluster;

public class NetworkUtilsOPS
{
  private String[] _nodes;
  private String _oracleHome;
  private boolean _sharedHome;
  private ClusterDatabaseUtils _clustDbUtils;

  public NetworkUtilsOPS(String[] nodes, String oracleHome)
  {
    this(nodes, oracleHome, false);
  }

  public NetworkUtilsOPS(String[] nodes, String oracleHome, boolean sharedHome)
  {
    _nodes = nodes;
    _oracleHome = oracleHome;
    _sharedHome = sharedHome;
  }

  public void setClustDbUtils(ClusterDatabaseUtils cdu)
  {
    _clustDbUtils = cdu;
  }

  /** {port, prefix} of the listener of that name on one of the nodes (prefix: the name less _<NODE>); else null. */
  public String[] getLocalListenerProperties(String listenerName)
  {
    for (String node : _nodes)
    {
      for (String listener : StandInCluster.list("listener." + node))
      {
        String[] nameAndPort = parse(listener);
        if (nameAndPort[0].equalsIgnoreCase(listenerName))
        {
          String name = nameAndPort[0];
          String suffix = "_" + node.toUpperCase();
          String prefix = name.toUpperCase().endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : name;
          return new String[] { nameAndPort[1], prefix };
        }
      }
    }
    return null;
  }

  /** The name of the listener using the port on the node, or null. */
  public String getListenerOnPort(String node, String port)
  {
    for (String listener : StandInCluster.list("listener." + node))
    {
      String[] nameAndPort = parse(listener);
      if (nameAndPort[1].equals(port.trim()))
        return nameAndPort[0];
    }
    return null;
  }

  /** LISTENER_<SID> upper-cased, without a leading '+'. */
  public static String getLocalListenerEntryName(String sid)
  {
    String name = sid.startsWith("+") ? sid.substring(1) : sid;
    return "LISTENER_" + name.toUpperCase();
  }

  private static String[] parse(String listener)
  {
    int colon = listener.indexOf(':');
    if (colon < 0)
      return new String[] { listener.trim(), "" };
    return new String[] { listener.substring(0, colon).trim(), listener.substring(colon + 1).trim() };
  }
}
