/*
 * Stand-in for the cluster management library's ClusterInfoException: thrown when the clusterware
 * information cannot be read.
 */
package oracle.ops.mgmt.cluster;

public class ClusterInfoException extends Exception
{
  public ClusterInfoException(String message)
  {
    super(message);
  }

  public ClusterInfoException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
