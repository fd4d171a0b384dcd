package co.quavidor.app;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The setting quavidor.api: set, every request reaches the backend it names (all other tests);
 * unset, AppController sends each URL as the code writes it. A local HTTPS proxy stands in for the
 * network here and only records where the app asked to connect; nothing leaves the machine.
 */
public class ApiSettingTest extends AppTest {

    @Test
    public void unsetUrlsGoOutAsWritten() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread recorder = new Thread(() -> {
                while (true) {
                    try (Socket s = proxy.accept()) {
                        asked.add(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1)).readLine());
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            recorder.start();
            System.clearProperty("quavidor.api");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "" + proxy.getLocalPort());
            try {
                start(SplashActivity.class);
                waitFor(() -> context().getString(R.string.apierror).equals(dialogMessage()));
            } finally {
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
            }
        }
        assertEquals("CONNECT app.quavidor.co:443 HTTP/1.1", asked.get(0));
    }
}
