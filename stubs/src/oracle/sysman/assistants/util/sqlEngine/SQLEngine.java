/*
 * Stand-in for the assistants library's SQL session to a database instance: the database of a SID is
 * an in-memory H2 database filled from the stand-in cluster folder's script db/<name>.sql, and the
 * session translates the few Oracle statements the project sends that H2 does not know. A database
 * registered in the registry lists its running instances in gv$instance.
 */
package oracle.sysman.assistants.util.sqlEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ops.mgmt.cluster.StandInCluster;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.util.step.StepSQLInterface;

public class SQLEngine implements StepSQLInterface
{
  private static final String INTERNAL_USER = "STANDIN_LOADER";
  private static final String INTERNAL_PASSWORD = UUID.randomUUID().toString();
  private static final Set<String> s_loaded = new HashSet<String>();

  private static final Pattern ALTER_SYSTEM = Pattern.compile(
    "alter\\s+system\\s+set\\s+([\\w$#]+)\\s*=\\s*(.*?)((\\s+scope\\s*=\\s*\\S+)|(\\s+sid\\s*=\\s*\\S+))*",
    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern SELECT_UNIQUE = Pattern.compile("\\bselect\\s+unique\\b", Pattern.CASE_INSENSITIVE);
  private static final Pattern OPEN_READ_ONLY = Pattern.compile("alter\\s+database\\s+open\\s+read\\s+only",
    Pattern.CASE_INSENSITIVE);
  private static final Pattern STARTUP_MOUNT = Pattern.compile("startup\\s+mount", Pattern.CASE_INSENSITIVE);

  private final String m_sid;
  private final Connection m_connection;

  public SQLEngine(String sid, String user, String password) throws SQLFatalErrorException
  {
    m_sid = sid;
    File script = findScript(sid);
    String name = script.getName().replaceAll("\\.sql$", "").replaceAll("[^A-Za-z0-9]", "_");
    String url = "jdbc:h2:mem:" + name + "_" + Integer.toHexString(script.getAbsolutePath().hashCode())
      + ";DB_CLOSE_DELAY=-1;MODE=Oracle;NON_KEYWORDS=VALUE";
    load(url, script);
    listRunningInstances(url, script.getName().replaceAll("\\.sql$", ""));
    if (user == null || password == null)
      throw new SQLFatalErrorException("ORA-01017: invalid username/password; logon denied: "
        + "no user name or password given");
    try
    {
      m_connection = DriverManager.getConnection(url, user, password);
    }
    catch (SQLException e)
    {
      throw new SQLFatalErrorException("ORA-01017: invalid username/password; logon denied: " + e.getMessage(), e);
    }
    Trace.out("SQLEngine: connected to " + sid + " as " + user);
  }

  /** db/<sid>.sql, else the script of the database of the registry entry listing the SID as an instance. */
  private static File findScript(String sid) throws SQLFatalErrorException
  {
    File db = new File(StandInCluster.dir(), "db");
    if (sid != null)
    {
      File own = new File(db, sid + ".sql");
      if (own.isFile())
        return own;
      Properties resource = StandInCluster.findResourceByInstance(sid, null);
      if (resource != null && resource.getProperty("db_name") != null)
      {
        File shared = new File(db, resource.getProperty("db_name") + ".sql");
        if (shared.isFile())
          return shared;
      }
    }
    throw new SQLFatalErrorException("ORA-01034: ORACLE not available: no database for SID " + sid);
  }

  /** Creates the in-memory database from its script the first time this JVM uses the URL. */
  private static synchronized void load(String url, File script) throws SQLFatalErrorException
  {
    if (s_loaded.contains(url))
      return;
    try (Connection loader = DriverManager.getConnection(url, INTERNAL_USER, INTERNAL_PASSWORD);
         Statement statement = loader.createStatement())
    {
      statement.execute("RUNSCRIPT FROM '" + script.getAbsolutePath().replace("'", "''") + "'");
    }
    catch (SQLException e)
    {
      throw new SQLFatalErrorException("Cannot create the database from " + script + ": " + e.getMessage(), e);
    }
    s_loaded.add(url);
    Trace.out("SQLEngine: created the database " + url + " from " + script);
  }

  /** A registered database's gv$instance lists its registry entry's instances less the stopped ones. */
  private static synchronized void listRunningInstances(String url, String database) throws SQLFatalErrorException
  {
    Properties resource = StandInCluster.findResource(database);
    if (resource == null)
      return;
    List<String> instances = StandInCluster.split(resource.getProperty("instances"));
    List<String> stopped = StandInCluster.split(resource.getProperty("stopped"));
    try (Connection loader = DriverManager.getConnection(url, INTERNAL_USER, INTERNAL_PASSWORD);
         Statement delete = loader.createStatement();
         PreparedStatement insert = loader.prepareStatement(
           "insert into gv$instance (inst_id, instance_name) values (?, ?)"))
    {
      delete.execute("delete from gv$instance");
      for (int i = 0; i < instances.size(); i++)
      {
        if (stopped.contains(instances.get(i)))
          continue;
        insert.setInt(1, i + 1);
        insert.setString(2, instances.get(i));
        insert.executeUpdate();
      }
    }
    catch (SQLException e)
    {
      throw new SQLFatalErrorException("Cannot list the running instances of " + database + ": " + e.getMessage(), e);
    }
  }

  public String[] executeQuery(String sql) throws SQLFatalErrorException
  {
    String[][] rows = query(sql, 1);
    String[] result = new String[rows.length];
    for (int i = 0; i < rows.length; i++)
      result[i] = rows[i][0];
    return result;
  }

  public String[][] getResultFromQuery(String sql) throws SQLFatalErrorException, InterruptedException
  {
    return query(sql, Integer.MAX_VALUE);
  }

  public String[][] getResultFromQuery(String sql, int columns) throws SQLFatalErrorException, InterruptedException
  {
    return query(sql, columns);
  }

  private String[][] query(String sql, int columns) throws SQLFatalErrorException
  {
    String text = translate(sql);
    Trace.out("SQLEngine(" + m_sid + "): " + text);
    try (Statement statement = m_connection.createStatement();
         ResultSet rs = statement.executeQuery(text))
    {
      int count = Math.min(columns, rs.getMetaData().getColumnCount());
      List<String[]> rows = new ArrayList<String[]>();
      while (rs.next())
      {
        String[] row = new String[count];
        for (int i = 0; i < count; i++)
          row[i] = rs.getString(i + 1);
        rows.add(row);
      }
      return rows.toArray(new String[rows.size()][]);
    }
    catch (SQLException e)
    {
      throw new SQLFatalErrorException(e.getMessage(), e);
    }
  }

  public void executeSql(String sql) throws SQLFatalErrorException
  {
    executeSql(sql, new String[0]);
  }

  public void executeSql(String sql, String[] values) throws SQLFatalErrorException
  {
    try
    {
      run(sql, values);
    }
    catch (SQLException e)
    {
      throw new SQLFatalErrorException(e.getMessage(), e);
    }
  }

  /**
   * Runs one statement with the values bound to its parameters: alter system set (its value a quoted
   * literal or one parameter), open read only and startup mount are translated.
   */
  private void run(String sql, String[] values) throws SQLException
  {
    String text = translate(sql);
    Trace.out("SQLEngine(" + m_sid + "): " + text);
    Matcher alter = ALTER_SYSTEM.matcher(text);
    // Here alter system set only rewrites the v$parameter row, and any scope= or sid= clause is
    // matched and dropped. This differs from Oracle Database, where scope=spfile leaves the
    // running value unchanged until the next startup.
    if (alter.matches())
      setParameter(alter.group(1).toLowerCase(Locale.ROOT),
                   alter.group(2).trim().equals("?") ? values[0] : alter.group(2).replace("'", "").trim());
    else if (OPEN_READ_ONLY.matcher(text).matches())
      setStatus("OPEN");
    else if (STARTUP_MOUNT.matcher(text).matches())
      setStatus("MOUNTED");
    else
    {
      try (PreparedStatement statement = m_connection.prepareStatement(text))
      {
        for (int i = 0; i < values.length; i++)
          statement.setString(i + 1, values[i]);
        statement.execute();
      }
    }
  }

  /** Drops a trailing ';' and turns select unique into select distinct. */
  private static String translate(String sql)
  {
    String text = sql.trim();
    while (text.endsWith(";"))
      text = text.substring(0, text.length() - 1).trim();
    return SELECT_UNIQUE.matcher(text).replaceAll("select distinct");
  }

  private void setParameter(String name, String value) throws SQLException
  {
    try (PreparedStatement update = m_connection.prepareStatement(
           "update v$parameter set value = ?, isdefault = 'FALSE' where name = ?"))
    {
      update.setString(1, value);
      update.setString(2, name);
      if (update.executeUpdate() > 0)
        return;
    }
    try (PreparedStatement insert = m_connection.prepareStatement(
           "insert into v$parameter (name, value, isdefault) values (?, ?, 'FALSE')"))
    {
      insert.setString(1, name);
      insert.setString(2, value);
      insert.executeUpdate();
    }
  }

  private void setStatus(String status) throws SQLException
  {
    try (PreparedStatement update = m_connection.prepareStatement("update v$instance set status = ?"))
    {
      update.setString(1, status);
      update.executeUpdate();
    }
  }

  /**
   * The mode argument is ignored, and only the v$instance status becomes SHUTDOWN. In Oracle
   * Database, modes such as immediate and abort end sessions differently, and the instance
   * actually stops.
   */
  public void shutdown(int mode) throws SQLFatalErrorException
  {
    status("SHUTDOWN");
  }

  public void startup() throws SQLFatalErrorException
  {
    status("OPEN");
  }

  private void status(String status) throws SQLFatalErrorException
  {
    try
    {
      setStatus(status);
    }
    catch (SQLException e)
    {
      throw new SQLFatalErrorException(e.getMessage(), e);
    }
  }

  /**
   * Runs a SQL*Plus style file: set lines are skipped, a PL/SQL block runs from a line declare or begin
   * to a line '/', other statements end at a line ending with ';'. Statements H2 refuses are traced and skipped.
   */
  public void executeScript(String fileName) throws SQLFatalErrorException
  {
    List<String> lines;
    try
    {
      lines = Files.readAllLines(new File(fileName).toPath());
    }
    catch (NoSuchFileException e)
    {
      throw new SQLFatalErrorException("Cannot read the script " + fileName + ": the file does not exist", e);
    }
    catch (IOException | RuntimeException e)
    {
      throw new SQLFatalErrorException("Cannot read the script " + fileName + ": " + e, e);
    }
    StringBuilder statement = new StringBuilder();
    boolean block = false;
    for (String line : lines)
    {
      String trimmed = line.trim();
      String lower = trimmed.toLowerCase(Locale.ROOT);
      if (statement.length() == 0 && !block)
      {
        if (trimmed.isEmpty() || lower.equals("set") || lower.startsWith("set "))
          continue;
        block = lower.matches("(declare|begin)\\b.*");
      }
      if (block && trimmed.equals("/"))
      {
        runFromScript(statement.toString());
        statement.setLength(0);
        block = false;
        continue;
      }
      statement.append(line).append('\n');
      if (!block && trimmed.endsWith(";"))
      {
        runFromScript(statement.toString());
        statement.setLength(0);
      }
    }
    if (statement.toString().trim().length() > 0)
      runFromScript(statement.toString());
  }

  private void runFromScript(String sql)
  {
    try
    {
      run(sql, new String[0]);
    }
    catch (SQLException e)
    {
      Trace.out("SQLEngine(" + m_sid + "): skipped a statement H2 refuses: " + e.getMessage());
    }
  }

  public void close()
  {
    try
    {
      m_connection.close();
    }
    catch (SQLException e)
    {
      Trace.out("SQLEngine(" + m_sid + "): close: " + e.getMessage());
    }
  }
}
