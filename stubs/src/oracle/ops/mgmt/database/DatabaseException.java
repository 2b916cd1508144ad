/*
 * Stand-in for the cluster database management library's DatabaseException: thrown when a cluster
 * database operation failed.
 */
package oracle.ops.mgmt.database;

public class DatabaseException extends Exception
{
  public DatabaseException(String message)
  {
    super(message);
  }
}
