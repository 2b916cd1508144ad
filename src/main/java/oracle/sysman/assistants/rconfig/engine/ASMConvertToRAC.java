package oracle.sysman.assistants.rconfig.engine;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.parser.ConfigElement;

import org.xml.sax.Attributes;

/**
 * ConvertASM operation. This operation captures the request to convert
 * a singleinstance ASM to RAC from the config file and creates a corresponding
 * request object with the appropriate steps and executes the request on the config
 * file.
*/

public class ASMConvertToRAC extends Request
		implements ConfigElement {

	public ASMConvertToRAC() {
		super(ASMRAC_CONVERSION);
	}


	/**
	 * Each recognised child element appends a new step, so steps run in document order. An
	 * unrecognised element adds nothing and returns the last created step again.
	 */
	public ConfigElement startChild( String uri, String localName, String qName,
			Attributes attributes, String chData )
	{
		Trace.out( "localName" + localName );

		if (localName.equals("ASMLocalNodeCheck")) {
			_step = new ASMLocalNodeCheck(getName());
			_steps.add(_step);
		} else if (localName.equals("ASMClusterCheck")) {
			_step = new ASMClusterCheck(getName());
			_steps.add(_step);
		} else if (localName.equals("ASMOptionsCheck")) {
			_step = new ASMOptionsCheck(getName());
			_steps.add(_step);
		} else if (localName.equals("ConvertASM") ) {
			// The verify value is read from the first attribute by position, not by attribute name.
			_step = new ConvertASM(attributes.getValue(0));
			_steps.add(_step);			
		} 

		return _step;
	}
	

	public void endChild(String uri, String localName, String name, String chData) {
	}

}
