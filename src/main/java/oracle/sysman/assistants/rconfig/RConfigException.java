package oracle.sysman.assistants.rconfig;

/**
 * Raised when a request cannot be carried out and the caller asked for exceptions instead of result
 * messages.
 */
public class RConfigException extends Exception
{
  public RConfigException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}
