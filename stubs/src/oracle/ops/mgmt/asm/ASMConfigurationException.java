/*
 * Stand-in for the ASM management library's ASMConfigurationException: thrown when the ASM
 * configuration cannot be read.
 */
package oracle.ops.mgmt.asm;

public class ASMConfigurationException extends Exception
{
  public ASMConfigurationException(String message)
  {
    super(message);
  }
}
