/*
 * Stand-in for the assistants library's ASM disk group: one row of v$asm_diskgroup as loaded by
 * the stand-in ASMInstanceRAC.
 */
package oracle.sysman.assistants.util.asm;

public class DiskGroup
{
  private final String m_name;
  private final String m_state;
  private final Long m_freeSize;

  DiskGroup(String name, String state, Long freeSize)
  {
    m_name = name;
    m_state = state;
    m_freeSize = freeSize;
  }

  public String getName()
  {
    return m_name;
  }

  public String getState()
  {
    return m_state;
  }

  /** The free space in MB. */
  public Long getFreeSize()
  {
    return m_freeSize;
  }
}
