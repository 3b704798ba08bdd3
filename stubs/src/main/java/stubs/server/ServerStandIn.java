package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of a Minecraft server: accepts TCP connections and holds them until it stops (which
 * disconnects the clients), answering each "ping" line with "pong" after the delay it is given.
 */
public class ServerStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final long delayMillis;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    public ServerStandIn(int port, long delayMillis) throws IOException {
        this.server = new ServerSocket(port);
        this.delayMillis = delayMillis;
        Thread acceptor = new Thread(this::accept, "Server acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        try (ServerStandIn server = new ServerStandIn(Integer.parseInt(args[0]), Long.parseLong(args[1]))) {
            System.out.println("Listening on port " + args[0] + ", answering pings after " + args[1] + " ms; Enter or end of input stops");
            System.in.read();
        }
        System.out.println("Stopped");
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                System.out.println("Client connected from " + client.getRemoteSocketAddress());
                Thread thread = new Thread(() -> serve(client), "Server connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException stopped) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (client;
             BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line; (line = in.readLine()) != null; ) {
                // A real Minecraft server speaks its binary protocol; this one reads text lines
                // and answers only "ping", ignoring every other line.
                if (!"ping".equals(line)) continue;
                Thread.sleep(delayMillis);
                out.write("pong\n");
                out.flush();
            }
        } catch (IOException | InterruptedException ignored) {
            // the connection ended
        }
        clients.remove(client);
        System.out.println("Client disconnected");
    }

    @Override
    public void close() throws IOException {
        // Stopping just closes the sockets, so clients see the connection drop without the
        // disconnect message a real server sends first.
        server.close();
        for (Socket client : clients) client.close();
    }
}
