/*
 * Callback that receives one incoming message's text as a string.
 */
package nyx.com.e3laniapplication.services;

public interface SmsListener {
    public void messageReceived(String messageText);
}
