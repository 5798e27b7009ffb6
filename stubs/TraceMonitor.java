// A stand-in for the trace monitor, the separate program that WriteToMonitor sends traces to: it
// listens on a loopback port and prints what each connection (one per test) sends.
// Run with Java's single-file launcher: java stubs/TraceMonitor.java <port>
// and point the tracer at it: Tracer.getPrototype().setTraceToMonitor(InetAddress.getByName("127.0.0.1"), port)

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TraceMonitor {

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java stubs/TraceMonitor.java <port>");
            System.exit(2);
        }
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"))) {
            System.err.println("trace monitor listening on 127.0.0.1:" + server.getLocalPort());
            while (true) {
                Socket connection = server.accept();
                new Thread(() -> print(connection)).start();
            }
        }
    }

    private static void print(Socket connection) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                synchronized (System.out) {
                    System.out.println(line);
                }
            }
        } catch (IOException e) {
            System.err.println("connection lost: " + e);
        }
    }
}
