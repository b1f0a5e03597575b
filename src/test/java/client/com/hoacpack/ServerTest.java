package client.com.hoacpack;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.xml.ws.Endpoint;

import hoacpack.HoacServiceOne;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/** Base of the tests that talk to the server stand-in: publishes it on a free localhost port. */
public abstract class ServerTest {

    protected HoacServiceOne server;
    private Endpoint endpoint;

    @Before
    public void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new HoacServiceOne();
        endpoint = Endpoint.publish("http://127.0.0.1:" + port + "/HoacServer/HoacServiceOne", server);
        Settings.ip = "http://localhost:" + port + "/HoacServer/";
    }

    @After
    public void stopServer() {
        if (endpoint != null) {
            endpoint.stop();
            endpoint = null;
        }
    }

    /** Registers a user in the stand-in and returns the id it got. */
    protected int register(String uid, String pass) throws Exception {
        server.registerUser(new JSONObject().put("name", "Asha Rao").put("uid", uid).put("pass", pass)
                .put("email", "asha@example.com").put("mob", "5550100001").put("address", "1 Elm Street").toString());
        return new JSONObject(server.loginUser(new JSONObject().put("uid", uid).put("pass", pass).toString())).getInt("id");
    }

    /** Lets AsyncTasks finish and the main looper run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
