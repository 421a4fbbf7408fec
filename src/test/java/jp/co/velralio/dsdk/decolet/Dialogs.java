package jp.co.velralio.dsdk.decolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.LinkedBlockingQueue;

import jp.co.velralio.dsdk.decolet.system.ISystemAppServiceCallback;

/** A decolet app's ISystemAppService callback, keeping each change as "dialog:shown". */
public class Dialogs extends ISystemAppServiceCallback.Stub {
    private final LinkedBlockingQueue<String> changes = new LinkedBlockingQueue<String>();

    @Override
    public void onDialogChanged(int dialog, boolean shown) {
        changes.add(dialog + ":" + shown);
    }

    public void expect(String... expected) throws InterruptedException {
        for (String change : expected) {
            Host.waitFor(() -> !changes.isEmpty());
            assertEquals(change, changes.poll());
        }
    }

    /** Lets the gateway's lines be handled, then asserts that no change came. */
    public void expectNone() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            Host.idleMain();
            Thread.sleep(20);
        }
        assertNull(changes.poll());
    }
}
