/*
 * Stand-in for the ASM management library's ASMInstanceRunningException: thrown when the ASM instance
 * is running.
 */
package oracle.ops.mgmt.asm;

public class ASMInstanceRunningException extends ASMInstanceException
{
  public ASMInstanceRunningException(String message)
  {
    super(message);
  }
}
