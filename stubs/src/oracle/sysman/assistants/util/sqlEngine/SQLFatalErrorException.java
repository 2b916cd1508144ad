/* Stand-in for the assistants library's SQL session failure: a statement or a logon that failed. */
package oracle.sysman.assistants.util.sqlEngine;

public class SQLFatalErrorException extends Exception
{
  public SQLFatalErrorException(String message)
  {
    super(message);
  }

  public SQLFatalErrorException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
