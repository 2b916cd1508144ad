/*
 * Reads the ASMDiskString and Listener elements of a configuration request, then checks the
 * listener port and the ASM disk strings across the target nodes. checkOptions first asks
 * NetConfig to validate the nodes and port, and stops with that result if it is not SUCCESS. It
 * then checks that the disk strings are shared on every node. Unshared paths only add a warning,
 * while a bad node list throws InvalidConfigurationException.
 */
package oracle.sysman.assistants.rconfig.engine;

import java.util.List;

import oracle.ops.mgmt.cluster.InvalidNodeListException;
import oracle.ops.mgmt.cluster.SharedDeviceException;
import oracle.ops.mgmt.trace.Trace;
import oracle.sysman.assistants.rconfig.parser.ConfigElement;
import oracle.sysman.assistants.util.ClusterUtils;

import org.xml.sax.Attributes;

/**
 * Parser to parse the /Data/RAC/Configure/ASMOptions/ASMDiskString.
 * 
 **/

public class ASMOptionsCheck extends ClusterStep
{
	private String _listenerPort = null;
	/**
	 * Starts empty, so checkOptions skips the shared-path check unless an ASMDiskString element
	 * was parsed.
	 */
	private String[] _asmDiskStrings = new String[0];

	public ASMOptionsCheck(String requestName)
	{
		super(requestName);
	}

	public ConfigElement startChild(String uri, String localName, String qName, Attributes attributes, String chData)
	{
		if (localName.equals("ASMDiskString"))
		{
			_isParsed = true;
			return this;
		}
		if (localName.equals("Listener"))
		{
			_isParsed = true;
			// Takes the first attribute by position, whatever its name. A blank or missing value
			// is stored as "", so _listenerPort stays null only when no Listener element was seen.
			_listenerPort = attributes.getValue(0);
			if (_listenerPort == null || _listenerPort.trim().length() == 0)
				_listenerPort = "";
			else
				_listenerPort = _listenerPort.trim();
			return null;
		}
		return super.startChild(uri, localName, qName, attributes, chData);
	}

	public void endChild(String uri, String localName, String name, String chData)
	{
		if (localName.equals("ASMDiskString"))
		{
			// Splits on commas without trimming, so "/dev/a, /dev/b" gives "/dev/a" and " /dev/b".
			// String.split drops trailing empty entries, so "/dev/a," gives one entry.
			_asmDiskStrings = chData.split(",");
			Trace.out(3, "ASMDiskStrings" + _asmDiskStrings);
		}
		else
			super.endChild(uri, localName, name, chData);
	}

	public String[] getASMDiskStrings()
	{
		return _asmDiskStrings;
	}

	public String getPort()
	{
		return _listenerPort;
	}

	protected String runStep(List warnings) throws InvalidConfigurationException
	{
		// Passes the parsed values, together with the node list, instances and home held by
		// ClusterStep, to the static check.
		return checkOptions(_nodeList, _listenerPort, _asmDiskStrings, _asminstance, _newOrahome, warnings);
	}

	public static String checkOptions(String[] nodeList, String listenerPort, String[] asmDiskStrings,
		ASMInstance asminstance, OraHome newOrahome, List warnings)
		throws InvalidConfigurationException
	{
		NetConfig netconfig = new NetConfig(nodeList, newOrahome.getHome());
		Trace.out("ListenerPort : " + listenerPort);
		String returnValue = netconfig.validateNodesAndPorts(listenerPort, asminstance, warnings);
		Trace.out("ValidateNodesAndPorts result : " + returnValue);
		// Any non-SUCCESS result from port validation is returned as the step's message, and the
		// disk strings are not checked.
		if (!returnValue.equals(SUCCESS))
			return returnValue;

		if (asmDiskStrings.length > 0)
		{
			Trace.out("ASMDiskStrings length :" + asmDiskStrings.length);
			StringBuffer warnbuf = new StringBuffer(100);
			// paths that are not shared on all nodes only produce a warning
			try
			{
				// Only a SharedDeviceException is turned into a warning, built from its message.
				// An InvalidNodeListException aborts the step instead.
				ClusterUtils.areSharedPaths(asmDiskStrings, nodeList);
			}
			catch (SharedDeviceException sde)
			{
				Trace.out("ASMDiskString check failed, warning are " + sde.getMessage());
				warnbuf.append(sde.getMessage());
			}
			catch (InvalidNodeListException ie)
			{
				Trace.out(ie);
				throw new InvalidConfigurationException(ie);
			}
			if (warnbuf.length() > 0)
				warnings.add(warnbuf.toString());
		}
		Trace.out("Prechecks for Listener and ASMDiskString string completed");
		return SUCCESS;
	}

	/**
	 * This step adds nothing to the XML reply.
	 */
	protected String returnValueInXML() throws Exception
	{
		return NO_RETURN_VALUE;
	}
}
