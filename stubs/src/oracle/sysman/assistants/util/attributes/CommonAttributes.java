/*
 * Stand-in for the assistants library's common attributes: the SID, Oracle home, node names,
 * passwords and cluster switch an assistant step works with.
 */
package oracle.sysman.assistants.util.attributes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.ops.mgmt.cluster.StandInCluster;

public class CommonAttributes
{
  public static final String SYSDBA_USER_NAME = "sys";

  private final String m_sid;
  private final String m_oracleHome;
  private final String[] m_nodeNames;
  private final Map<String, String> m_passwords = new HashMap<String, String>();
  private final OPSAttributes m_opsAttributes = new OPSAttributes(this);
  private boolean m_ops = false;

  /** nodeNames null means the local node. */
  public CommonAttributes(String sid, String oracleHome, String[] nodeNames)
  {
    m_sid = sid;
    m_oracleHome = oracleHome;
    m_nodeNames = nodeNames != null ? nodeNames : new String[] { StandInCluster.localNode() };
  }

  public String getSID()
  {
    return m_sid;
  }

  public String getOracleHome()
  {
    return m_oracleHome;
  }

  public String[] getNodeNames()
  {
    return m_nodeNames;
  }

  public void setPassword(String user, String password)
  {
    m_passwords.put(user.toLowerCase(Locale.ROOT), password);
  }

  public String getPassword(String user)
  {
    return user == null ? null : m_passwords.get(user.toLowerCase(Locale.ROOT));
  }

  public void setOPS(boolean ops)
  {
    m_ops = ops;
  }

  public boolean isOPS()
  {
    return m_ops;
  }

  public OPSAttributes getOPSAttributes()
  {
    return m_opsAttributes;
  }
}
