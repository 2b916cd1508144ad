/*
 * Stand-in for the installer inventory library's session: answers from the stand-in cluster folder.
 */
package oracle.sysman.oii.oiic;

import java.io.IOException;

import oracle.ops.mgmt.cluster.StandInCluster;
import oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException;

public class OiicStandardInventorySession
{
  private final String m_caller;

  public OiicStandardInventorySession(String caller, String version)
  {
    m_caller = caller;
  }

  /** Opens the session; the inventory lock can't be had when inventory.locked is true. */
  public void initSession(int mode) throws OiitTargetLockNotAvailableException, IOException
  {
    if ("true".equalsIgnoreCase(StandInCluster.get("inventory.locked")))
      throw new OiitTargetLockNotAvailableException("The inventory lock is not available to " + m_caller);
  }
}
