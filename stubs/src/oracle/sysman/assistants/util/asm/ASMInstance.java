/*
 * Stand-in for the assistants library's ASM instance: answers from the stand-in cluster folder
 * (asm.<node> single-instance ASM SIDs, registry entries of type asm) and reaches the instance's
 * stand-in database through SQLEngine.
 */
package oracle.sysman.assistants.util.asm;

import java.io.File;
import java.util.Properties;

import oracle.ops.mgmt.asm.ASMConfigurationException;
import oracle.ops.mgmt.asm.ASMInstanceException;
import oracle.ops.mgmt.asm.ASMInstanceNotExistException;
import oracle.ops.mgmt.cluster.StandInCluster;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.util.attributes.CommonAttributes;
import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;
import oracle.sysman.assistants.util.step.StepContext;

public class ASMInstance
{
  private static final int ASM_NOT_ENABLED = 2;
  private static final int ASM_RUNNING = 4;
  private static final int ASM_NOT_RUNNING = 8;

  private static ASMInstance s_instance = null;

  private final CommonAttributes m_attributes;
  private SQLEngine m_engine = null;
  private Properties m_entry = null;

  private ASMInstance(CommonAttributes attributes)
  {
    m_attributes = attributes;
  }

  /** The held instance; made from ctx when none is held. */
  public static ASMInstance getInstance(StepContext ctx)
    throws ASMInstanceException
  {
    if (s_instance == null)
    {
      String sid = ctx.getCommonAttributes().getSID();
      if (!isSingleInstanceASM(sid) && findASMEntry(sid) == null)
        throw new ASMInstanceNotExistException("ASM instance " + sid + " does not exist on the cluster");
      s_instance = new ASMInstance(ctx.getCommonAttributes());
    }
    return s_instance;
  }

  /** Drops the held instance, closing its engine. */
  public static void destroy()
  {
    if (s_instance != null && s_instance.m_engine != null)
      s_instance.m_engine.close();
    s_instance = null;
  }

  /**
   * 2: registered and not enabled; 8: registered and stopped, or not running (a single-instance ASM
   * whose v$instance status is SHUTDOWN); 4: running.
   */
  public int validateASM() throws ASMConfigurationException
  {
    String sid = m_attributes.getSID();
    Properties entry = findASMEntry(sid);
    if (entry != null)
    {
      if (!Boolean.parseBoolean(entry.getProperty("enabled", "false").trim()))
        return ASM_NOT_ENABLED;
      if (!"open".equalsIgnoreCase(entry.getProperty("state", "").trim())
          || StandInCluster.split(entry.getProperty("stopped")).contains(sid))
        return ASM_NOT_RUNNING;
      return ASM_RUNNING;
    }
    if (!isSingleInstanceASM(sid))
      return ASM_NOT_RUNNING;
    try
    {
      String[] status = getSQLEngine().executeQuery("select status from v$instance");
      return status.length > 0 && !"SHUTDOWN".equalsIgnoreCase(status[0]) ? ASM_RUNNING : ASM_NOT_RUNNING;
    }
    catch (SQLFatalErrorException e)
    {
      throw new ASMConfigurationException(e.getMessage());
    }
  }

  public SQLEngine getSQLEngine() throws SQLFatalErrorException
  {
    if (m_engine == null)
      m_engine = new SQLEngine(m_attributes.getSID(), CommonAttributes.SYSDBA_USER_NAME,
                               m_attributes.getPassword(CommonAttributes.SYSDBA_USER_NAME));
    return m_engine;
  }

  /** Finds the registered asm entry holding the SID. */
  public void detectASMInstance() throws ASMInstanceException
  {
    Properties entry = findASMEntry(m_attributes.getSID());
    if (entry == null)
      throw new ASMInstanceNotExistException("ASM instance " + m_attributes.getSID()
                                             + " is not registered with the clusterware");
    m_entry = entry;
    Trace.out("Detected clustered ASM " + entry.getProperty("unique_name") + " for " + m_attributes.getSID());
  }

  /** Adds the clustered ASM as a target of the management agent in agentHome. */
  public void registerWithCentralAgent(String agentHome) throws ASMConfigurationException
  {
    if (agentHome == null || !new File(agentHome).isDirectory())
      throw new ASMConfigurationException("Central agent home " + agentHome + " does not exist");
    Properties entry = m_entry != null ? m_entry : findASMEntry(m_attributes.getSID());
    if (entry == null)
      throw new ASMConfigurationException("ASM instance " + m_attributes.getSID()
                                          + " is not registered with the clusterware");
    StandInCluster.addEmTarget(entry.getProperty("unique_name"),
                               "type=rac_asm;instances=" + entry.getProperty("instances", "")
                               + ";nodes=" + entry.getProperty("nodes", "") + ";agentHome=" + agentHome);
  }

  /** The SID is a single-instance ASM of one of the cluster's nodes (asm.<node>). */
  private static boolean isSingleInstanceASM(String sid)
  {
    for (String node : StandInCluster.nodes())
      if (StandInCluster.list("asm." + node).contains(sid))
        return true;
    return false;
  }

  /** The registry entry of type asm that lists the SID among its instances, or null. */
  private static Properties findASMEntry(String sid)
  {
    return StandInCluster.findResourceByInstance(sid, "asm");
  }
}
