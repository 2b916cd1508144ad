/*
 * Stand-in for the installer inventory library's OiitTargetLockNotAvailableException: thrown when the
 * inventory lock cannot be had.
 */
package oracle.sysman.oii.oiit;

public class OiitTargetLockNotAvailableException extends Exception
{
  public OiitTargetLockNotAvailableException(String message)
  {
    super(message);
  }
}
