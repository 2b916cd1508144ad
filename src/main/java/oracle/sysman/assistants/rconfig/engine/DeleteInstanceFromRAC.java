/*
 * Builds a delete-instance request from its parsed XML element. A DeleteCheck or DeleteInstance
 * child becomes a step, appended to the request's steps in document order, and the returned step
 * receives that child's content.
 */
package oracle.sysman.assistants.rconfig.engine;

import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.parser.ConfigElement;

import org.xml.sax.Attributes;

/**
 * DeleteInstanceFromRAC operation: the steps that check and delete an instance of a cluster database.
 */
public class DeleteInstanceFromRAC extends Request
		implements ConfigElement {

	public DeleteInstanceFromRAC() {
		super(DELETE_INSTANCE);
	}

	public ConfigElement startChild( String uri, String localName, String qName,
			Attributes attributes, String chData )
	{
		Trace.out( "localName" + localName );

		if (localName.equals("DeleteCheck")) {
			_step = new DeleteCheck();
			_steps.add(_step);
		} else if (localName.equals("DeleteInstance")) {
			_step = new DeleteInstance();
			_steps.add(_step);
		}
		return _step;
	}

	/**
	 * Steps are created and queued in startChild alone, so a child's end needs no handling.
	 */
	public void endChild(String uri, String localName, String name, String chData) {
	}

}
