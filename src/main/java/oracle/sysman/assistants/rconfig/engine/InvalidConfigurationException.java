package oracle.sysman.assistants.rconfig.engine;

/**
 * A step cannot run with the given configuration; the message is the step's result.
 */
public class InvalidConfigurationException extends Exception
{
  public InvalidConfigurationException(String message)
  {
    super(message);
  }

  public InvalidConfigurationException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }

  public InvalidConfigurationException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
