/* Stand-in for the assistants library's SQL session interface, implemented by the stand-in SQLEngine. */
package oracle.sysman.assistants.util.step;

import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;

public interface StepSQLInterface
{
  /** The first column of every row. */
  String[] executeQuery(String sql) throws SQLFatalErrorException;

  /** All columns of every row. */
  String[][] getResultFromQuery(String sql) throws SQLFatalErrorException, InterruptedException;

  /** The first columns of every row. */
  String[][] getResultFromQuery(String sql, int columns) throws SQLFatalErrorException, InterruptedException;

  void executeSql(String sql) throws SQLFatalErrorException;

  /** Runs the statement with the values bound to its parameters (?), in order. */
  void executeSql(String sql, String[] values) throws SQLFatalErrorException;

  void executeScript(String fileName) throws SQLFatalErrorException;

  void shutdown(int mode) throws SQLFatalErrorException;

  void startup() throws SQLFatalErrorException;
}
