/*
 * Holds one shared SocketClient, MsgReceiver and MsgSender for a set host and port, creating each
 * lazily on the first start and reusing it afterwards. start calls init on the client before
 * starting the receiver and then the sender. shutdown stops them in reverse order and closes the
 * client last.
 */
package jp.co.velralio.dsdk.decolet.system;

public class DecoletManager {

    private static DecoletManager instance = new DecoletManager();
    /**
     * setPort and setHostName only reach the SocketClient if called before the first start, since
     * it is created once and kept.
     */
    private int port = 65000;
    private String hostname = "gw.machine.address";
    private SocketClient sc = null;
    private MsgReceiver mr = null;
    private MsgSender ms = null;

    private DecoletManager() {
    }

    public void start() {
        if (sc == null) {
            sc = new SocketClient(hostname, port);
        }
        // init runs on every start, also on a reused client.
        sc.init();

        if (mr == null) {
            mr = new MsgReceiver(sc);
        }
        mr.start();

        if (ms == null) {
            ms = new MsgSender(sc);
        }
        ms.start();
    }

    public void shutdown() {
        // Each part is checked because shutdown may come before start, when all three are null.
        if (ms != null) {
            ms.shutdown();
        }
        if (mr != null) {
            mr.shutdown();
        }
        if (sc != null) {
            sc.closeClient();
        }
    }

    public static DecoletManager getInstance() {
        return instance;
    }

    void setPort(int port) {
        this.port = port;
    }

    void setHostName(String hostname) {
        this.hostname = hostname;
    }

    /**
     * Null until start has been called.
     */
    public SocketClient getSocketClient() {
        return sc;
    }

    public MsgReceiver getMsgReceiver() {
        return mr;
    }

    public MsgSender getMsgSender() {
        return ms;
    }
}
