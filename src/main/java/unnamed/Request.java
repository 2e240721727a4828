/*
 * Sends one text message to a fixed number. The message is set first, and each send opens a
 * messaging connection, sends the payload as a text message and closes the connection.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** A text message (SMS) sent through the phone's messaging. */
public final class Request {
    private final String number;
    private String message;

    public Request(String number) {
        this.number = number;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void send() throws IOException {
        // Each send opens its own connection, and the finally block closes it even when building
        // or sending the message throws.
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + this.number);
        try {
            TextMessage text = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            text.setPayloadText(this.message);
            connection.send(text);
        } finally {
            connection.close();
        }
    }
}
