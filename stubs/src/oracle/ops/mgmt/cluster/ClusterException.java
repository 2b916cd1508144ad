/*
 * Stand-in for the cluster management library's ClusterException: thrown when a cluster operation
 * failed, e.g. a node cannot be reached.
 */
package oracle.ops.mgmt.cluster;

public class ClusterException extends Exception
{
  public ClusterException(String message)
  {
    super(message);
  }
}
