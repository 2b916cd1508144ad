/*
 * Stand-in for the assistants library's cluster attributes of a step's common attributes. No stand-in
 * reads the remote node names they hold, so none are kept.
 */
package oracle.sysman.assistants.util.attributes;

public class OPSAttributes
{
  /** Sets the remote node names from the common attributes' nodes: nothing reads them. */
  public void setRemoteNodeNames()
  {
  }
}
