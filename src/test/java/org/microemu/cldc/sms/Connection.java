package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only sms: protocol for MicroEmulator, which has none. It records what it is sent.
 */
public class Connection implements ClosedConnection {
	/** 0: no such protocol, as in MicroEmulator; 1: sends; 2: the user denies every send */
	public static int mode;
	/** "address body" of each message sent */
	public static Vector sent = new Vector();

	public javax.microedition.io.Connection open(String name) throws IOException {
		if (mode == 0) {
			throw new ConnectionNotFoundException(name);
		}
		return new MessageConnection() {
			public Message newMessage(String type) {
				return new Text();
			}

			public void send(Message msg) {
				if (mode == 2) {
					throw new SecurityException();
				}
				sent.addElement(((Text) msg).address + " " + ((Text) msg).body);
			}

			public void close() {
			}
		};
	}

	static class Text implements TextMessage {
		String address;
		String body;

		public void setAddress(String addr) {
			address = addr;
		}

		public void setPayloadText(String data) {
			body = data;
		}
	}
}
