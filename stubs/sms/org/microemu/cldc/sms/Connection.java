/*
 * Stand-in for the phone's SMS sending (a device, not rebuilt): the emulator opens it for
 * "sms://number". It sends nothing; it records each message, keeps it in SENT and prints it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    /** "number: text" of each message sent. */
    public static final Vector SENT = new Vector();
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.address = name.substring(name.indexOf("://") + 3);
        return connection;
    }

    public Message newMessage(String type) {
        return new Text(this.address);
    }

    public void send(Message message) throws IOException {
        String record = message.getAddress() + ": " + ((TextMessage) message).getPayloadText();
        SENT.addElement(record);
        System.out.println("[SMS] " + record);
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private final String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return this.address;
        }

        public String getPayloadText() {
            return this.text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
