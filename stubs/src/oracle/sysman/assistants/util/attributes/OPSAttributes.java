/*
 * Stand-in for the assistants library's cluster attributes: the remote node names of the
 * common attributes that own them.
 */
package oracle.sysman.assistants.util.attributes;

import java.util.ArrayList;
import java.util.List;

import oracle.ops.mgmt.cluster.StandInCluster;

public class OPSAttributes
{
  private final CommonAttributes m_owner;
  private String[] m_remoteNodeNames = new String[0];

  OPSAttributes(CommonAttributes owner)
  {
    m_owner = owner;
  }

  /** The owning attributes' node names less the local node. */
  public void setRemoteNodeNames()
  {
    String localNode = StandInCluster.localNode();
    List<String> remote = new ArrayList<String>();
    for (String node : m_owner.getNodeNames())
      if (!node.equalsIgnoreCase(localNode))
        remote.add(node);
    m_remoteNodeNames = remote.toArray(new String[0]);
  }

  public String[] getRemoteNodeNames()
  {
    return m_remoteNodeNames;
  }
}
