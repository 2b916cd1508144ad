package oracle.sysman.assistants.rconfig.engine;

/**
 * The cluster database could not be started through the clusterware.
 */
public class CRSStartupException extends Exception
{
  public CRSStartupException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}
