/*
 * Represents a database instance and answers questions about it through its SQL connection.
 * initialize must run first, because it caches the identity parameters, the role and the status
 * that the name, role and standby methods rely on. The file, storage and version getters query the
 * database on every call. prepareStandby and restoreStandby work as a pair: a mounted physical
 * standby is opened read only for the checks, and later shut down and mounted again.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;
import oracle.sysman.assistants.util.step.StepSQLInterface;

/**
 * A database instance. initialize reads the database's identity and role; the storage values are
 * read from the database each time they are asked for.
 */
public class DBInstance extends Instance implements Cloneable
{
  private String _dbUniqueName = null;
  private String _dbName = null;
  private String _dbDomain = null;
  private String _serviceNames = null;
  private String _clusterDatabase = null;
  private String _brokerStart = null;
  private String _databaseRole = null;
  private String _status = null;
  /**
   * Records that prepareStandby opened the database. It therefore opens at most once, and
   * restoreStandby only undoes that opening.
   */
  private boolean _standbyOpened = false;

  public DBInstance(String name, OraHome orahome, Credentials credentials)
  {
    super(name, orahome, "DBInstance", credentials);
  }

  public void initialize() throws SQLFatalErrorException, InterruptedException
  {
    StepSQLInterface engine = getSQLEngine();
    // A single query reads all six parameters. A parameter without a row leaves its field null.
    String[][] params = engine.getResultFromQuery("select name, value from v$parameter where name in "
      + "('db_unique_name', 'db_name', 'db_domain', 'service_names', 'cluster_database', 'dg_broker_start')");
    for (int i = 0; i < params.length; i++)
    {
      String name = params[i][0];
      String value = params[i][1];
      // The query returns only the six names listed, so the final else branch receives
      // dg_broker_start.
      if (name.equalsIgnoreCase("db_unique_name"))
        _dbUniqueName = value;
      else if (name.equalsIgnoreCase("db_name"))
        _dbName = value;
      else if (name.equalsIgnoreCase("db_domain"))
        _dbDomain = value;
      else if (name.equalsIgnoreCase("service_names"))
        _serviceNames = value;
      else if (name.equalsIgnoreCase("cluster_database"))
        _clusterDatabase = value;
      else
        _brokerStart = value;
    }
    _databaseRole = first(engine.executeQuery("select database_role from v$database"));
    _status = first(engine.executeQuery("select status from v$instance"));
    Trace.out("DBInstance " + _sid + ": unique name=" + _dbUniqueName + " role=" + _databaseRole + " status=" + _status);
  }

  /**
   * Returns null for an empty result, so callers see a missing value rather than an exception.
   */
  private static String first(String[] values)
  {
    return (values.length == 0) ? null : values[0];
  }

  public String getSid()
  {
    return _sid;
  }

  public String getDBUniqueName()
  {
    return _dbUniqueName;
  }

  public String getDBName()
  {
    return _dbName;
  }

  public String getDBDomain()
  {
    return _dbDomain;
  }

  private String domainSuffix()
  {
    // Example: a db_domain of " dom " is trimmed to ".dom", so the unique name orcl yields
    // orcl.dom. A null or blank domain adds nothing.
    return (_dbDomain == null || _dbDomain.trim().length() == 0) ? "" : "." + _dbDomain.trim();
  }

  public String getGlobalDBUniqueName()
  {
    return _dbUniqueName + domainSuffix();
  }

  public String getGlobalDBName()
  {
    return _dbName + domainSuffix();
  }

  /**
   * The first of the database's service names, else its global name.
   */
  public String getDBServiceName()
  {
    if (_serviceNames == null || _serviceNames.trim().length() == 0)
      return getGlobalDBName();
    // Example: service_names "svc1, svc2" gives svc1.
    return _serviceNames.split(",")[0].trim();
  }

  public boolean isCluster()
  {
    // Null, FALSE or any other value counts as not clustered.
    return "TRUE".equalsIgnoreCase(_clusterDatabase);
  }

  public boolean isPhysicalStandby()
  {
    return "PHYSICAL STANDBY".equalsIgnoreCase(_databaseRole);
  }

  public String getDatabaseRole()
  {
    return _databaseRole;
  }

  /**
   * The instance status as read by initialize (OPEN, MOUNTED...).
   */
  public String getStatus()
  {
    return _status;
  }

  public String getBrokerStart()
  {
    return _brokerStart;
  }

  /**
   * The password of the credentials' own user, whatever its case; null for any other user.
   */
  public String getPassword(String userName)
  {
    // Example: credentials for SYS answer getPassword("sys"). Any other user name gets null, and
    // so does every name when no credentials were given.
    if (_credentials != null && _credentials.getUser() != null && _credentials.getUser().equalsIgnoreCase(userName))
      return _credentials.getPassword();
    return null;
  }

  public String getDBVersion() throws SQLFatalErrorException
  {
    return first(getSQLEngine().executeQuery("select version from v$instance"));
  }

  public String getMaxThreadNumber() throws SQLFatalErrorException
  {
    // Returns the highest redo thread number in use, as text.
    return first(getSQLEngine().executeQuery("select max(thread#) from v$thread"));
  }

  public String getSPFile() throws SQLFatalErrorException
  {
    return first(getSQLEngine().executeQuery("select value from v$parameter where name='spfile'"));
  }

  public String getRecoveryArea() throws SQLFatalErrorException
  {
    return first(getSQLEngine().executeQuery("select value from v$parameter where name='db_recovery_file_dest'"));
  }

  /**
   * ASM when every data file is in a disk group, else CFS.
   */
  public String getLocalStorageType() throws SQLFatalErrorException
  {
    String[] datafiles = getSQLEngine().executeQuery("select name from v$datafile");
    for (int i = 0; i < datafiles.length; i++)
    {
      // A data file name starting with + lies in an ASM disk group, and the first name that does
      // not start with + decides CFS. With no rows the loop is skipped and ASM is returned.
      if (!datafiles[i].startsWith("+"))
        return "CFS";
    }
    return "ASM";
  }

  /**
   * The data files, control files and online logs.
   */
  public String[] getDataAndControlFiles() throws SQLFatalErrorException
  {
    StepSQLInterface engine = getSQLEngine();
    // The order is data files, then control files, then log members. The list is copied into an
    // ArrayList because the list from Arrays.asList does not allow addAll.
    List files = new ArrayList(Arrays.asList(engine.executeQuery("select name from v$datafile")));
    files.addAll(Arrays.asList(engine.executeQuery("select name from v$controlfile")));
    files.addAll(Arrays.asList(engine.executeQuery("select member from v$logfile")));
    return (String[]) files.toArray(new String[files.size()]);
  }

  /**
   * The recovery area, when the database has one.
   */
  public String[] getRecoveryFiles() throws SQLFatalErrorException
  {
    String area = getRecoveryArea();
    // A null or blank db_recovery_file_dest gives an empty array; otherwise the result is a
    // one-element array holding the area.
    return (area == null || area.trim().length() == 0) ? new String[0] : new String[] { area };
  }

  /**
   * A physical standby that is mounted is opened read only, so that the checks can read it.
   */
  public void prepareStandby() throws SQLFatalErrorException
  {
    // Relies on the role and status read by initialize. A standby that is open or not mounted is
    // left alone.
    if (isPhysicalStandby() && "MOUNTED".equalsIgnoreCase(_status) && !_standbyOpened)
    {
      Trace.out("Opening the mounted physical standby read only");
      getSQLEngine().executeSql("alter database open read only");
      _standbyOpened = true;
    }
  }

  /**
   * Puts a standby opened by prepareStandby back into mount.
   */
  public void restoreStandby() throws InvalidConfigurationException
  {
    if (!_standbyOpened)
      return;
    try
    {
      Trace.out("Restoring the physical standby to mount");
      StepSQLInterface engine = getSQLEngine();
      // The flag is cleared only after both the shutdown and the mount succeed, so a failed
      // attempt can be retried. Failures are wrapped as InvalidConfigurationException.
      engine.shutdown(0);
      engine.executeSql("startup mount");
      _standbyOpened = false;
    }
    catch (SQLFatalErrorException e)
    {
      throw new InvalidConfigurationException(e);
    }
  }
}
