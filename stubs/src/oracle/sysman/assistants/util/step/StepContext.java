/* Stand-in for the assistants library's step context: hands a step its common attributes. */
package oracle.sysman.assistants.util.step;

import oracle.sysman.assistants.util.attributes.CommonAttributes;

public interface StepContext
{
  CommonAttributes getCommonAttributes();
}
