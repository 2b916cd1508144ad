/*
 * Holds a home path and creates its OracleHome on first request, then hands back that same object
 * on every later call.
 */
package oracle.sysman.assistants.rconfig.engine;

import oracle.sysman.assistants.util.OracleHome;

/**
 * An Oracle home given by its path.
 */
public class OraHome
{
  private String _home;
  private OracleHome _oracleHome = null;

  public OraHome(String home)
  {
    _home = home;
  }

  public String getHome()
  {
    return _home;
  }

  public OracleHome getOracleHome()
  {
    // Built only when first asked for; getHome and toString never need it.
    if (_oracleHome == null)
      _oracleHome = new OracleHome(_home);
    return _oracleHome;
  }

  public String toString()
  {
    return _home;
  }
}
