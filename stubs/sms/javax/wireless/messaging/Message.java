/* Stand-in for the phone's messaging API (JSR 120), which no served package provides. */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
