/*
 * Stand-in for the ASM management library's ASMInstanceException: thrown when an ASM instance
 * operation failed.
 */
package oracle.ops.mgmt.asm;

public class ASMInstanceException extends Exception
{
  public ASMInstanceException(String message)
  {
    super(message);
  }
}
