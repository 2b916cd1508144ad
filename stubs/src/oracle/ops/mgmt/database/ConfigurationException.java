/*
 * Stand-in for the cluster database management library's ConfigurationException: thrown when a cluster
 * database configuration cannot be read.
 */
package oracle.ops.mgmt.database;

public class ConfigurationException extends Exception
{
  public ConfigurationException(String message)
  {
    super(message);
  }
}
