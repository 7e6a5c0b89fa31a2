/*
 * Stand-in for the XMPP Pong packet (XEP-0199), which Smack 3.2.1 lacks: written for this
 * project from what its chat service does with it.
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

/** The empty result IQ that answers a ping, to its sender and with its packet id. */
public class Pong extends IQ {

	public Pong(Ping ping) {
		setType(IQ.Type.RESULT);
		setTo(ping.getFrom());
		setPacketID(ping.getPacketID());
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
}
