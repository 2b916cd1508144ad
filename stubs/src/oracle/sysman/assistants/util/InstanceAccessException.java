/*
 * Stand-in for the assistants' InstanceAccessException: thrown when an instance can't be reached
 * or set up.
 */
package oracle.sysman.assistants.util;

public class InstanceAccessException extends Exception
{
  public InstanceAccessException(String message)
  {
    super(message);
  }
}
