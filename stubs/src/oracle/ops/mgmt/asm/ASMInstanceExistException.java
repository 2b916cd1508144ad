/*
 * Stand-in for the ASM management library's ASMInstanceExistException: thrown when the ASM instance is
 * already configured.
 */
package oracle.ops.mgmt.asm;

public class ASMInstanceExistException extends ASMInstanceException
{
  public ASMInstanceExistException(String message)
  {
    super(message);
  }
}
