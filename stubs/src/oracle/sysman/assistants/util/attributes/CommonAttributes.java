/*
 * Stand-in for the assistants library's common attributes: the SID and passwords an assistant step
 * works with, and its cluster attributes.
 */
package oracle.sysman.assistants.util.attributes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonAttributes
{
  public static final String SYSDBA_USER_NAME = "sys";

  private final String m_sid;
  private final Map<String, String> m_passwords = new HashMap<String, String>();
  private final OPSAttributes m_opsAttributes = new OPSAttributes();

  /** The home and node names are not kept: no stand-in reads them. */
  public CommonAttributes(String sid, String oracleHome, String[] nodeNames)
  {
    m_sid = sid;
  }

  public String getSID()
  {
    return m_sid;
  }

  public void setPassword(String user, String password)
  {
    m_passwords.put(user.toLowerCase(Locale.ROOT), password);
  }

  public String getPassword(String user)
  {
    return user == null ? null : m_passwords.get(user.toLowerCase(Locale.ROOT));
  }

  /** The cluster switch is not kept: no stand-in reads it. */
  public void setOPS(boolean ops)
  {
  }

  public OPSAttributes getOPSAttributes()
  {
    return m_opsAttributes;
  }
}
