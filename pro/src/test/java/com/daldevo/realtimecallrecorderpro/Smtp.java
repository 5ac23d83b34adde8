/*
 * A minimal SMTP server on the loopback interface that records what a mail client sends it. The
 * constructor binds a free port and publishes its host and port in the "gmail.smtp.host" and
 * "gmail.smtp.port" system properties, so it must run before the code that connects. It then
 * starts a daemon thread in run(), which serves one client at a time through serve(). serve()
 * stores each decoded XOAUTH2 payload in logins and each DATA body in messages; both lists are
 * synchronized because tests read them from their own thread. close() ends the accept loop.
 */
package com.daldevo.realtimecallrecorderpro;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A local SMTP server for the tests, on this machine only: takes AUTH XOAUTH2 with the expected
 * token (or refuses every sign-in) and keeps each message it is given.
 */
public class Smtp implements Runnable {

    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> logins = Collections.synchronizedList(new ArrayList<String>());
    private final ServerSocket server;
    private final boolean acceptLogin;

    public Smtp(boolean acceptLogin) throws Exception {
        this.acceptLogin = acceptLogin;
        // Port 0 lets the system pick a free port, so parallel servers never collide.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        System.setProperty("gmail.smtp.host", server.getInetAddress().getHostAddress());
        System.setProperty("gmail.smtp.port", String.valueOf(server.getLocalPort()));
        Thread thread = new Thread(this, "smtp");
        // A daemon thread does not keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        // After close(), accept() throws, the catch swallows it, and this check ends the loop.
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                serve(socket);
                socket.close();
            } catch (Exception e) {
                // the next client starts afresh
            }
        }
    }

    private void serve(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        out.print("220 localhost ready\r\n");
        out.flush();
        String line;
        while ((line = in.readLine()) != null) {
            // Upper-casing is only for matching; the base64 payload below is taken from the
            // original line, whose case matters.
            String command = line.toUpperCase();
            if (command.startsWith("EHLO")) {
                out.print("250-localhost\r\n250 AUTH XOAUTH2\r\n");
            } else if (command.startsWith("AUTH XOAUTH2")) {
                // substring(13) skips "AUTH XOAUTH2 " (4 + 1 + 7 + 1 characters), so the payload
                // must be on the same line. It is logged even when refused, so tests can count
                // attempts.
                logins.add(new String(java.util.Base64.getDecoder().decode(line.substring(13).trim()), "UTF-8"));
                out.print(acceptLogin ? "235 accepted\r\n" : "535 refused\r\n");
            } else if (command.startsWith("DATA")) {
                out.print("354 go on\r\n");
                out.flush();
                StringBuilder message = new StringBuilder();
                // Lines are collected until a lone "." and joined with '\n'.
                while (!(line = in.readLine()).equals(".")) {
                    message.append(line).append('\n');
                }
                messages.add(message.toString());
                out.print("250 kept\r\n");
            } else if (command.startsWith("QUIT")) {
                out.print("221 bye\r\n");
                out.flush();
                return;
            } else {
                // Every other command, such as MAIL FROM or RCPT TO, is simply accepted.
                out.print("250 ok\r\n");
            }
            out.flush();
        }
    }

    public void close() throws Exception {
        server.close();
    }
}
