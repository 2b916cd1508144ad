package oracle.sysman.assistants.rconfig.parser;

/**
 * Raised when the input collateral cannot be read or validated.
 */
public class ParserException extends Exception
{
  public ParserException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
