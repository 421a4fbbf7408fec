/*
 * Checks CATSClient.readSystemInfo against a local HTTP server that knows exactly one system info
 * path. The server is started before each test and stopped after it, so the port is free again for
 * the next test.
 */
package jp.co.velralio.dsdk.decolet.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CATSClientTest {
    private HttpServer cats;

    /** The machine's CATS web service: one system info document, 404 for any other path. */
    @Before
    public void setUp() throws Exception {
        // The tests only pass if the client calls this address and port.
        cats = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 18305), 0);
        cats.createContext("/", exchange -> {
            byte[] body = "{\"java_vm_info\":{\"setting_info\":2}}".getBytes(StandardCharsets.UTF_8);
            boolean known = exchange.getRequestURI().getPath()
                    .equals("/service/systeminfo/spparam/java_vm_info");
            // With a content length of -1, the JDK server sends no body, so a 404 carries headers
            // only.
            exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (known) {
                    out.write(body);
                }
            }
        });
        cats.start();
    }

    @After
    public void tearDown() {
        cats.stop(0);
    }

    @Test
    public void readsTheSettingOfTheJavaVmInfo() {
        // The server sends the number 2, yet the expected map holds the string "2", so the value
        // under the key comes back as text. The call must also join the path and section into the
        // one path the server knows.
        assertEquals(Collections.singletonMap("setting_info", "2"), CATSClient.getInstance().readSystemInfo(
                CATSClient.SYSTEM_INFO_PATH + CATSClient.SP_PARAM, CATSClient.JAVAVM_INFO,
                CATSClient.JAVAVM_SETTING_INFO));
    }

    @Test
    public void anAnswerOtherThan2xxGivesNull() {
        // "/unknown/" falls into the 404 branch, which readSystemInfo reports as null rather than
        // as a map.
        assertNull(CATSClient.getInstance().readSystemInfo(CATSClient.SYSTEM_INFO_PATH + "/unknown/",
                CATSClient.JAVAVM_INFO, CATSClient.JAVAVM_SETTING_INFO));
    }
}
