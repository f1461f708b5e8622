/*
 * Sends text messages from the phone to a PC at the address held in WiFi_KeyBoard.ipAddress.
 * Messages containing "mouse" go out as one UDP datagram to port 5002; every other message opens a
 * new TCP connection to port 5000, writes one line and closes it. A single shared instance keeps
 * the single-thread executor and the latest activity, which is used to show error toasts and
 * update the front page's connection indicator. After a "connect" message the code waits up to a
 * second on UDP port 2222 for a reply, stores it as pcVersion and shows it. A timeout while
 * connected shows an error dialog instead.
 */
package app.connection;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.ErrorDialog;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sampu.wifikeyboard.Activities.FrontPageActivity;
import sampu.wifikeyboard.Application.WiFi_KeyBoard;
import sampu.wifikeyboard.R;

public class ServerConnection {
    private static ServerConnection instance;
    /**
     * Written only by the TCP path: true after a line is sent, false on either caught failure.
     * Read in the finally block and in the version check.
     */
    public static boolean connected;
    /**
     * Replaced on every getInstance call, so error toasts appear in whichever activity asked for
     * the instance last.
     */
    Activity activity;
    /**
     * Both writer and socket are overwritten by each TCP send and used only inside that one task.
     */
    PrintWriter writer;
    ExecutorService executor;
    Socket socket;

    private ServerConnection(Activity activity) {
        this.activity = activity;
        // One thread runs the sends one at a time, in the order sendMessage was called.
        executor = Executors.newSingleThreadExecutor();
        connected = false;
    }


    /**
     * The first call creates the instance. Later calls keep its executor and connected flag and
     * only swap in the given activity.
     */
    public static ServerConnection getInstance(Activity activity) {
        if (instance == null)
            instance = new ServerConnection(activity);

        instance.activity = activity;
        return instance;
    }


    /**
     * Sends run asynchronously; the finally block below reads the message passed to this call,
     * which a later call can't replace.
     */
    public void sendMessage(String message) {
        // The message must be non-null, since contains is called on it directly.
        if(message.contains("mouse"))
        {
            // mouse events go over UDP, everything else over TCP
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try (DatagramSocket clientSocket = new DatagramSocket()) {

                        System.out.println("TArin:--- SENDDING UDP PACKET");
                        // The datagram socket is connected to the same address and port the packet
                        // names, so the send goes only there.
                        clientSocket.connect(InetAddress.getByName(WiFi_KeyBoard.ipAddress),5002);
                        DatagramPacket packet = new DatagramPacket(message.getBytes(), message.length(), InetAddress.getByName(WiFi_KeyBoard.ipAddress),5002);
                        clientSocket.send(packet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        socket = new Socket();
                        Log.d(FrontPageActivity.TAG, "socket connect---1");

                        // If the PC does not accept within 500 ms, a SocketTimeoutException, which
                        // is an IOException, ends up in the IOException branch below.
                        socket.connect(new InetSocketAddress(WiFi_KeyBoard.ipAddress, 5000), 500);

                        Log.d(FrontPageActivity.TAG, "socket connect---2");
                        // Autoflush is on, so println pushes the line out without a separate
                        // flush.
                        writer = new PrintWriter(
                                new BufferedWriter(
                                        new OutputStreamWriter(socket.getOutputStream())), true);

                        writer.println(message);
                        Log.d(FrontPageActivity.TAG, "socket connect---3");

                        // Closing the writer closes the socket's stream and with it the socket, so
                        // each message uses its own connection.
                        writer.close();
                        // Set only after the line was written; both failure paths clear it where
                        // the exception is caught, before the finally block reads it.
                        connected = true;
                    } catch (IllegalArgumentException e) {
                        connected = false;
                        Log.d(FrontPageActivity.TAG, "!!! Exception caught:-" + e.getMessage());
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    final View layout = activity.getLayoutInflater().inflate(R.layout.alert_toast, activity.findViewById(R.id.AlertToast));
                                    TextView errormsg = layout.findViewById(R.id.alertMsg);
                                    errormsg.setText("Invalid IP Address!\nPlease check the IP Address and Try Again");
                                    Toast toast = new Toast(activity);
                                    toast.setDuration(Toast.LENGTH_LONG);
                                    toast.setView(layout);
                                    toast.show();
                                    // These writes happen on the UI thread, so the app-wide flag
                                    // and the front-page indicator turn off together with the
                                    // toast.
                                    connected = false;
                                    WiFi_KeyBoard.isConnected = false;
                                    if (activity instanceof FrontPageActivity) {
                                        FrontPageActivity.getInstance().setConnectionStatus(false);
                                    }

                                }
                            });
                        }

                    } catch (IOException e) {
                        connected = false;
                        System.out.println("U============================" + e.getMessage() + "=================================");
                        Log.d(FrontPageActivity.TAG, "!!! Exception caught:-" + e.getMessage());
                        final String errorMsg;
                        // The hint is chosen from the exception text. "Connection refused" or
                        // "Network is unreachable" asks the user to check the shared network and
                        // the PC app. "No route to host" asks them to check the IP. Anything else,
                        // a connect timeout for example, gets the generic text.
                        if (e.getMessage().contains("Connection refused") || e.getMessage().contains("Network is unreachable"))
                            errorMsg = "Please make sure:\n 1) Your phone is connected as the same wifi network as your pc\n 2) PC client application is running ";
                        else if (e.getMessage().contains("No route to host"))
                            errorMsg = "Please make sure you have entered the correct ip address as shown in PC application and if it is still connected.";
                        else
                            errorMsg = "Error! Please make sure:\n 1. The PC server app is running\n" +
                                    "2. Entered IP address is correct\n" +
                                    "and restart app.";

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    final View layout = activity.getLayoutInflater().inflate(R.layout.alert_toast, activity.findViewById(R.id.AlertToast));
                                    TextView errormsg = layout.findViewById(R.id.alertMsg);
                                    errormsg.setText(errorMsg);
                                    Toast toast = new Toast(activity);
                                    toast.setDuration(Toast.LENGTH_LONG);
                                    toast.setView(layout);
                                    toast.show();
                                    connected = false;
                                    WiFi_KeyBoard.isConnected = false;
                                    if (activity instanceof FrontPageActivity) {
                                        FrontPageActivity.getInstance().setConnectionStatus(false);
                                    }
                                }
                            });
                        }
                    } finally {
                        // This runs after both success and failure, so the status logic below sees
                        // the connected value the try or catch just set.
                        Log.e(FrontPageActivity.TAG, "Tarin msg=" + message);
                        // Only the three control messages go on. Ordinary key messages end here.
                        if (TextUtils.equals(message, "connect") || TextUtils.equals(message, "disconnect") || TextUtils.equals(message, WiFi_KeyBoard.connectionCheckMessage)) {
                            if (TextUtils.equals(message, "connect")) {
                                //check for version compatibility
                                Runnable checkVerions = new Runnable() {
                                    @Override
                                    public void run() {
                                        DatagramSocket clientSocket = null;

                                        try {
                                            // A 10-byte buffer means a longer reply is cut to its
                                            // first 10 bytes.
                                            byte[] receiveData = new byte[10];

                                            // The local port is bound on each connect. If it is
                                            // still in use, the exception is not a timeout, so no
                                            // dialog is shown.
                                            clientSocket = new DatagramSocket(2222);
                                            clientSocket.setSoTimeout(1000);
                                            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                                            clientSocket.receive(receivePacket);
                                            // The string is built from the bytes received only.
                                            String version = new String(receivePacket.getData(), 0, receivePacket.getLength());
                                            // The reply is shown in the app's current activity,
                                            // not the stored one.
                                            WiFi_KeyBoard.getCurrentActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(WiFi_KeyBoard.getCurrentActivity(), "PC_Version:-" + version, Toast.LENGTH_LONG).show();
                                                    WiFi_KeyBoard.pcVersion = version;
                                                }
                                            });
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                            Log.d(FrontPageActivity.TAG, "CheckVersion exception caught:-" + e1.getMessage());

                                            // The dialog appears only when no reply came within
                                            // the second and the TCP "connect" had succeeded. A
                                            // failed connect has already shown its own toast.
                                            if (e1 instanceof SocketTimeoutException && connected) {
                                                WiFi_KeyBoard.getCurrentActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new ErrorDialog(WiFi_KeyBoard.getCurrentActivity()).show();
                                                    }
                                                });
                                            }
                                        } finally {
                                            // Closing here frees port 2222 so the next connect can
                                            // bind it again.
                                            if (clientSocket != null && !clientSocket.isClosed())
                                                clientSocket.close();
                                        }

                                    }
                                };
                                // The wait runs on AsyncTask's executor, so it does not hold up
                                // later sends on this class's executor.
                                AsyncTask.execute(checkVerions);
                            } else {
                                // Gives false for "disconnect" and true for the connection-check
                                // message.
                                final boolean showConnected = !TextUtils.equals(message, "disconnect");

                                // Updates only after a successful send. For example, a delivered
                                // "disconnect" sets the indicator off, and a delivered check
                                // message sets it on; failed sends were already handled in the
                                // catch blocks.
                                if (connected) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            FrontPageActivity.getInstance().setConnectionStatus(showConnected);

                                        }
                                    });
                                }

                            }
                        }
                    }
                }
            });

        }

    }
}
