package oracle.sysman.assistants.rconfig.engine;

import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;
import oracle.sysman.assistants.util.step.StepSQLInterface;

/**
 * An instance (database or ASM) by its SID, its home and the credentials used to connect to it.
 */
public abstract class Instance implements Cloneable
{
  protected String _sid;
  protected OraHome _orahome;
  protected SQLEngine _engine = null;
  protected String _type;
  protected Credentials _credentials;

  public Instance(String name, OraHome orahome, String type, Credentials credentials)
  {
    _sid = name;
    _orahome = orahome;
    _type = type;
    _credentials = credentials;
  }

  public String getName()
  {
    return _sid;
  }

  /**
   * The engine belongs to the old SID, so a renamed instance connects anew.
   */
  public void setName(String name)
  {
    _sid = name;
    _engine = null;
  }

  public OraHome getOraHome()
  {
    return _orahome;
  }

  public void setOraHome(OraHome orahome)
  {
    _orahome = orahome;
  }

  public Credentials getCredentials()
  {
    return _credentials;
  }

  /**
   * Connects to the instance on first use with the instance's credentials.
   */
  public StepSQLInterface getSQLEngine() throws SQLFatalErrorException
  {
    if (_engine == null)
    {
      String user = (_credentials == null) ? null : _credentials.getUser();
      String password = (_credentials == null) ? null : _credentials.getPassword();
      _engine = new SQLEngine(_sid, user, password);
    }
    return _engine;
  }

  /**
   * Releases the connection; a later getSQLEngine connects again.
   */
  public void done()
  {
    if (_engine != null)
    {
      _engine.close();
      _engine = null;
    }
  }

  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
