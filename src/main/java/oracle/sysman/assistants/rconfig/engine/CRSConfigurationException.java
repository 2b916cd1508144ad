package oracle.sysman.assistants.rconfig.engine;

/**
 * The cluster database could not be registered with the clusterware.
 */
public class CRSConfigurationException extends Exception
{
  public CRSConfigurationException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}
