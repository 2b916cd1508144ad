/*
 * Stand-in for the ASM management library's ASMInstanceNotExistException: thrown when the ASM instance
 * is not configured.
 */
package oracle.ops.mgmt.asm;

public class ASMInstanceNotExistException extends ASMInstanceException
{
  public ASMInstanceNotExistException(String message)
  {
    super(message);
  }
}
