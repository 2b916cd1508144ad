/*
 * Stand-in for the installer inventory library's session: answers from the stand-in cluster folder.
 */
package oracle.sysman.oii.oiic;

import java.io.IOException;

import oracle.ops.mgmt.cluster.StandInCluster;
import oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException;

public class OiicStandardInventorySession
{
  /** The session holding the inventory lock, until it ends. */
  private static OiicStandardInventorySession s_lockHolder;

  private final String m_caller;

  public OiicStandardInventorySession(String caller, String version)
  {
    m_caller = caller;
  }

  /**
   * Opens the session, taking the inventory lock; it can't be had when inventory.locked is true or
   * another session holds it.
   */
  public void initSession(int mode) throws OiitTargetLockNotAvailableException, IOException
  {
    synchronized (OiicStandardInventorySession.class)
    {
      if ("true".equalsIgnoreCase(StandInCluster.get("inventory.locked")) || s_lockHolder != null)
        throw new OiitTargetLockNotAvailableException("The inventory lock is not available to " + m_caller);
      s_lockHolder = this;
    }
  }

  /** Ends the session, releasing the inventory lock it holds. */
  public void endSession()
  {
    synchronized (OiicStandardInventorySession.class)
    {
      if (s_lockHolder == this)
        s_lockHolder = null;
    }
  }
}
