/*
 * Builds a convert-to-RAC request from its parsed XML element. Each recognised child becomes a
 * step, appended to the request's steps in the order the elements appear; the returned step
 * receives that child's own content.
 */
package oracle.sysman.assistants.rconfig.engine;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.parser.ConfigElement;

import org.xml.sax.Attributes;

/**
 * ConvertToRAC operation: the steps that check and convert a single-instance database into a cluster database.
 */
public class RACConversion extends Request
		implements ConfigElement {

	public RACConversion() {
		super(RAC_CONVERSION);
	}

	public ConfigElement startChild( String uri, String localName, String qName,
			Attributes attributes, String chData )
	{
		Trace.out( "localName" + localName );

		if (localName.equals("ClusterCheck")) {
			_step = new ClusterCheck(getName());
			_steps.add(_step);
		} else if (localName.equals("OptionsCheck")) {
			_step = new OptionsCheck(getName());
			_steps.add(_step);
		} else if (localName.equals("Convert")) {
			// The verify attribute is passed on as written; SAX gives null when the element lacks
			// it.
			_step = new Convert(attributes.getValue("verify"));
			_steps.add(_step);
		}
		return _step;
	}

	/**
	 * Nothing happens when a child ends, because each step is queued as soon as it starts.
	 */
	public void endChild(String uri, String localName, String name, String chData) {
	}

}
