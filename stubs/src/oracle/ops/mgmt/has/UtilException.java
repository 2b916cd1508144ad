/*
 * Stand-in for the cluster management utilities' UtilException: thrown when a cluster utility call
 * failed.
 */
package oracle.ops.mgmt.has;

public class UtilException extends Exception
{
  public UtilException(String message)
  {
    super(message);
  }
}
