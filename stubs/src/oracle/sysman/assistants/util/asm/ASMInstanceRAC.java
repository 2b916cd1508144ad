/*
 * Stand-in for the assistants library's clustered ASM instance: the disk groups of the ASM
 * instance named by the context, read from its stand-in database.
 */
package oracle.sysman.assistants.util.asm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import oracle.sysman.assistants.util.attributes.CommonAttributes;
import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.assistants.util.step.StepContext;

public class ASMInstanceRAC
{
  private final StepContext m_context;
  private final List<DiskGroup> m_diskGroups = new ArrayList<DiskGroup>();

  public ASMInstanceRAC(StepContext ctx)
  {
    m_context = ctx;
  }

  public void initialize()
  {
    m_diskGroups.clear();
  }

  /** Reads the disk groups through the context's SID as sys; a failure is an IllegalStateException. */
  public void loadDiskGroups()
  {
    CommonAttributes attributes = m_context.getCommonAttributes();
    SQLEngine engine = null;
    try
    {
      engine = new SQLEngine(attributes.getSID(), CommonAttributes.SYSDBA_USER_NAME,
                             attributes.getPassword(CommonAttributes.SYSDBA_USER_NAME));
      String[][] rows = engine.getResultFromQuery("select name, state, free_mb from v$asm_diskgroup");
      m_diskGroups.clear();
      for (String[] row : rows)
      {
        Long free = row[2] == null ? null : Long.valueOf(new BigDecimal(row[2].trim()).longValue());
        m_diskGroups.add(new DiskGroup(row[0], row[1], free));
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot load the disk groups of ASM instance " + attributes.getSID()
                                      + ": " + e.getMessage(), e);
    }
    finally
    {
      if (engine != null)
        engine.close();
    }
  }

  /** The loaded disk group of that name (a leading '+' is ignored, any case), or null. */
  public DiskGroup getDiskGroupByName(String name)
  {
    if (name == null)
      return null;
    String plain = name.startsWith("+") ? name.substring(1) : name;
    for (DiskGroup group : m_diskGroups)
      if (plain.equalsIgnoreCase(group.getName()))
        return group;
    return null;
  }

  /** The group was loaded and its state is MOUNTED. */
  public boolean isDiskGroupMounted(String diskgroup, String asmSid)
  {
    DiskGroup group = getDiskGroupByName(diskgroup);
    return group != null && "MOUNTED".equalsIgnoreCase(group.getState());
  }
}
