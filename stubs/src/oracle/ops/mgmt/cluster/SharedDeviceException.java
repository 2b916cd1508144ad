/*
 * Stand-in for the cluster management library's SharedDeviceException: thrown when paths are not
 * shared by all nodes.
 */
package oracle.ops.mgmt.cluster;

public class SharedDeviceException extends Exception
{
  public SharedDeviceException(String message)
  {
    super(message);
  }
}
