// Stand-in for the PC application that the phone talks to (the real one can't be had here).
// Run: java stubs/pc/PcServer.java [version]. Prints each TCP line (port 5000) and each mouse
// packet (UDP port 5002); after "connect" it sends the version, if given, to UDP port 2222.
package pc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

public class PcServer {
    public static void main(String[] args) throws Exception {
        DatagramSocket mouse = new DatagramSocket(5002);
        ServerSocket server = new ServerSocket(5000);
        new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    mouse.receive(packet);
                    System.out.println("5002: " + new String(packet.getData(), 0, packet.getLength()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        System.out.println("listening");
        while (true) {
            try (Socket socket = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                System.out.println("5000: " + line);
                if ("connect".equals(line) && args.length > 0) {
                    // The phone binds port 2222 only after it has closed the connection.
                    Thread.sleep(200);
                    byte[] version = args[0].getBytes();
                    try (DatagramSocket reply = new DatagramSocket()) {
                        reply.send(new DatagramPacket(version, version.length, socket.getInetAddress(), 2222));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
