/*
 * Receives one message string; MsgReceiver keeps one per module name.
 */
package jp.co.velralio.dsdk.decolet.system;

public interface MsgListener {
    void receive(String message);
}
