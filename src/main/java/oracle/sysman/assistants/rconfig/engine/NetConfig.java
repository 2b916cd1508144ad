package oracle.sysman.assistants.rconfig.engine;

import java.util.List;

import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.util.RConfigResource;
import oracle.sysman.assistants.util.NetworkUtilsOPS;

/**
 * Checks the nodes and the listener port for the cluster listeners.
 */
public class NetConfig
{
  private String[] _nodes;
  private String _home;

  public NetConfig(String[] nodes, String home)
  {
    _nodes = nodes;
    _home = home;
  }

  /**
   * Every node must be alive, and a given port must be free on every node or used there by the
   * node's own cluster listener.
   */
  public String validateNodesAndPorts(String port, Instance instance, List warnings)
  {
    ClusterCmd cmd = new ClusterCmd();
    for (int n = 0; n < _nodes.length; n++)
    {
      if (!cmd.isNodeAccessible(_nodes[n]))
        return RConfigResource.getString("NODES_NOT_ALIVE");
    }
    if (port == null || port.length() == 0)
      return Step.SUCCESS;

    NetworkUtilsOPS netUtils = new NetworkUtilsOPS(_nodes, _home);
    for (int n = 0; n < _nodes.length; n++)
    {
      String listener = netUtils.getListenerOnPort(_nodes[n], port);
      Trace.out("Listener on port " + port + " of " + _nodes[n] + ": " + listener);
      if (listener != null && !listener.equals(new Node(_nodes[n], null).getListenerName()))
        return RConfigResource.getString("PORT_NOT_AVAILABLE", new String[] { port });
    }
    return Step.SUCCESS;
  }

  /**
   * The port of the first node's cluster listener, or null when it has none.
   */
  public static String getExistingListenerPort(String[] nodes, String home, Instance instance)
  {
    NetworkUtilsOPS netUtils = new NetworkUtilsOPS(nodes, home);
    String[] props = netUtils.getLocalListenerProperties(new Node(nodes[0], null).getListenerName());
    return (props == null) ? null : props[0];
  }
}
