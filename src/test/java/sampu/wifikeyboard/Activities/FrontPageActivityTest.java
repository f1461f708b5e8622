/*
 * Runs the real activity under Robolectric against PcServer, started in a separate JVM, so every
 * message crosses actual loopback sockets. Each line PcServer prints goes into pcPrinted, and
 * assertPcGets takes those lines strictly in order. A test must therefore consume every earlier
 * line, such as the "5000: check" sent on resume, before reaching the one it wants. Work that
 * background threads post to the main thread runs only when await or the test idles the main
 * looper.
 */
package sampu.wifikeyboard.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.connection.ServerConnection;
import app.dialog.ErrorDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sampu.wifikeyboard.Application.WiFi_KeyBoard;
import sampu.wifikeyboard.R;

/** The app's jobs, run from its launcher screen against stubs/pc/PcServer.java on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FrontPageActivityTest {
    private Process pc;
    private final BlockingQueue<String> pcPrinted = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        // These statics could otherwise keep values from an earlier test in the same JVM; a null
        // address also stops onResume from sending a check.
        WiFi_KeyBoard.ipAddress = null;
        WiFi_KeyBoard.pcVersion = null;
        ServerConnection.connected = false;
    }

    @After
    public void stopPc() throws Exception {
        if (pc != null) {
            pc.destroy();
            // Waiting for the exit frees ports 5000 and 5002 before the next test starts a server;
            // running this again after a test has already stopped the PC is harmless.
            pc.waitFor();
        }
    }

    private void startPc(String... version) throws Exception {
        // Runs the single-file source with the current JDK; the relative path requires the tests
        // to run from the project root. With no version argument, PcServer never replies to port
        // 2222.
        ProcessBuilder command = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/pc/PcServer.java");
        command.command().addAll(Arrays.asList(version));
        pc = command.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(pc.getInputStream()));
        new Thread(() -> out.lines().forEach(pcPrinted::add)).start();
        // PcServer prints "listening" only after binding both ports, so the app's first send
        // cannot arrive before the server is ready.
        assertEquals("listening", pcPrinted.poll(30, TimeUnit.SECONDS));
    }

    private void assertPcGets(String line) throws InterruptedException {
        assertEquals(line, pcPrinted.poll(5, TimeUnit.SECONDS));
    }

    /**
     * Tries up to 250 times with 20 ms between tries, about 5 seconds in all, idling the main
     * looper each round so that toasts, dialogs and status changes posted from other threads take
     * effect; fails if the condition still doesn't hold.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private ActivityController<FrontPageActivity> start() {
        return Robolectric.buildActivity(FrontPageActivity.class).setup();
    }

    private void connect(FrontPageActivity activity) {
        ((TextView) activity.findViewById(R.id.ipAddress)).setText("127.0.0.1");
        activity.findViewById(R.id.connect).performClick();
    }

    private void send(FrontPageActivity activity, String text) {
        ((TextView) activity.findViewById(R.id.message)).setText(text);
        activity.findViewById(R.id.send).performClick();
    }

    private String status(FrontPageActivity activity) {
        return ((TextView) activity.findViewById(R.id.connectionStatus)).getText().toString();
    }

    private String alert() {
        // Returns "" when no toast has been shown; otherwise it reads the alertMsg text from the
        // toast's custom view.
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alertMsg)).getText().toString();
    }

    @Test
    public void startsAsAndroidDoes() {
        FrontPageActivity activity = start().get();
        assertTrue(activity.getApplication() instanceof WiFi_KeyBoard);
        assertEquals("Not connected", status(activity));
    }

    @Test
    public void connectShowsThePcVersion() throws Exception {
        // With version 1.0, PcServer answers "connect" by sending "1.0" to UDP port 2222 about 200
        // ms later; the app stores it in pcVersion and shows it in a toast.
        startPc("1.0");
        FrontPageActivity activity = start().get();
        connect(activity);
        assertPcGets("5000: connect");
        await(() -> "1.0".equals(WiFi_KeyBoard.pcVersion));
        assertEquals("PC_Version:-1.0", ShadowToast.getTextOfLatestToast());
        assertEquals("Connected", status(activity));
    }

    @Test
    public void outOfDatePcShowsErrorDialog() throws Exception {
        // Without a version argument no reply reaches port 2222, so the app must show ErrorDialog
        // instead.
        startPc();
        connect(start().get());
        assertPcGets("5000: connect");
        await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sendGoesOverTcpAndMouseOverUdp() throws Exception {
        startPc();
        // Setting the address before start makes onResume send "check", which is consumed first
        // below.
        WiFi_KeyBoard.ipAddress = "127.0.0.1";
        FrontPageActivity activity = start().get();
        assertPcGets("5000: check");
        send(activity, "hello");
        assertPcGets("5000: hello");
        send(activity, "mouse 3 4");
        // Text starting with "mouse" arrives as a UDP packet on 5002; other text, such as "hello",
        // arrives as a TCP line on 5000.
        assertPcGets("5002: mouse 3 4");

        // Keys typed quickly reach the PC whole and in order; mouse packets leave no socket open.
        for (int i = 0; i < 10; i++)
            ServerConnection.getInstance(activity).sendMessage("key " + i);
        for (int i = 0; i < 10; i++)
            assertPcGets("5000: key " + i);
        // Counts this JVM's open file descriptors through Linux's /proc; twenty mouse sends must
        // add fewer than ten.
        int descriptors = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            send(activity, "mouse " + i);
            assertPcGets("5002: mouse " + i);
        }
        assertTrue(new File("/proc/self/fd").list().length < descriptors + 10);
    }

    @Test
    public void disconnectShowsNotConnected() throws Exception {
        startPc();
        WiFi_KeyBoard.ipAddress = "127.0.0.1";
        FrontPageActivity activity = start().get();
        await(() -> "Connected".equals(status(activity)));
        activity.findViewById(R.id.disconnect).performClick();
        assertPcGets("5000: check");
        assertPcGets("5000: disconnect");
        await(() -> "Not connected".equals(status(activity)));
    }

    @Test
    public void resumeChecksTheConnection() throws Exception {
        startPc();
        WiFi_KeyBoard.ipAddress = "127.0.0.1";
        ActivityController<FrontPageActivity> controller = start();
        assertPcGets("5000: check");
        await(() -> "Connected".equals(status(controller.get())));

        // A failed check after a successful one turns the status back.
        stopPc();
        // PcServer is gone, so the check sent by this resume fails and raises the alert toast.
        controller.pause().resume();
        await(() -> alert().contains("PC client application is running"));
        // Gives the failed check's status change time to be posted, then runs it before the
        // assertion.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not connected", status(controller.get()));
    }

    @Test
    public void errorsShowAlertToasts() throws Exception {
        FrontPageActivity activity = start().get();
        send(activity, "hello");
        await(() -> alert().startsWith("Invalid IP Address!"));

        connect(activity);
        await(() -> alert().contains("PC client application is running"));
        // The connect click first set the label to Connected, so this shows that the failure
        // turned it back.
        assertEquals("Not connected", status(activity));
        // Let the version check's wait end, so that port 2222 is free for the next connect.
        Thread.sleep(1100);
    }
}
