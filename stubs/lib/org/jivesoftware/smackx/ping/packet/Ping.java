/*
 * Stand-in for the XMPP Ping packet (XEP-0199), which Smack 3.2.1 lacks: written for this
 * project from what its chat service does with it.
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

/** The IQ &lt;ping xmlns='urn:xmpp:ping'/&gt;. */
public class Ping extends IQ {

	public static final String ELEMENT = "ping";

	public static final String NAMESPACE = "urn:xmpp:ping";

	public Ping() {
		setType(IQ.Type.GET);
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
	}
}
