/*
 * Stand-in for the cluster management library's ClusterCmd: answers from the stand-in cluster folder.
 */
package oracle.ops.mgmt.cluster;

import java.util.ArrayList;
import java.util.List;

public class ClusterCmd
{
  public ClusterCmd()
  {
  }

  /** A node is accessible when it is a cluster node that is not listed as unreachable. */
  public boolean isNodeAccessible(String node)
  {
    return StandInCluster.nodes().contains(node) && !StandInCluster.isUnreachable(node);
  }

  /** Refuses the nodes that cannot be reached, naming them. */
  public void validateUserEquivalence(String[] nodes) throws ClusterException
  {
    List<String> failed = new ArrayList<String>();
    for (String node : nodes)
      if (StandInCluster.isUnreachable(node))
        failed.add(node);
    if (!failed.isEmpty())
      throw new ClusterException("User equivalence check failed: cannot reach node(s) "
                                 + String.join(",", failed));
  }
}
