/*
 * Stand-in for the cluster management library's InvalidNodeListException: thrown when a node list
 * names a node that is not a cluster node.
 */
package oracle.ops.mgmt.cluster;

public class InvalidNodeListException extends Exception
{
  public InvalidNodeListException(String message)
  {
    super(message);
  }
}
