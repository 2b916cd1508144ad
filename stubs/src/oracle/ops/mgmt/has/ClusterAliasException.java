/*
 * Stand-in for the cluster management utilities' ClusterAliasException: thrown when the cluster name
 * cannot be read.
 */
package oracle.ops.mgmt.has;

public class ClusterAliasException extends Exception
{
  public ClusterAliasException(String message)
  {
    super(message);
  }
}
