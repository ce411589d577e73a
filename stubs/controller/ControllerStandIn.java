/*
 * Stand-in for the home controller, a device that is not rebuilt here. It listens on
 * 127.0.0.1:8889 and speaks the app's protocol (HCCommand, HCConnect) with plain bookkeeping:
 * rooms, devices, scenarios and the one account come from the text files of its data folder; it
 * keeps each device's state from switch packets and reports it in the check table, prints each
 * scenario it is asked to run, stores the pictures sent to it and gives them back, and makes a
 * plain one-colour PNG for a picture id it has none of.
 * Start: java stubs/controller/ControllerStandIn.java [data folder, default stubs/data]
 */
package controller;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class ControllerStandIn {
    public static final int PORT = 8889;
    static final int PACKET_SIZE = 256;
    static final int PICTURE_HEADER_SIZE = 1024;
    static final int DATA_OFFSET = 8;

    private final File mData;
    private ServerSocket mServer;
    private Thread mAccept;
    /** device id -> 1 on, 0 off */
    public final Map<Integer, Integer> states = new ConcurrentHashMap<>();
    /** every command received, in order */
    public final List<Integer> commands = new CopyOnWriteArrayList<>();
    public final List<Integer> scenariosRun = new CopyOnWriteArrayList<>();
    public final Map<Integer, byte[]> pictures = new ConcurrentHashMap<>();

    public ControllerStandIn(File data) {
        mData = data;
    }

    public static void main(String[] args) throws Exception {
        new ControllerStandIn(new File(args.length > 0 ? args[0] : "stubs/data")).start();
        System.out.println("Controller stand-in on 127.0.0.1:" + PORT);
        Thread.sleep(Long.MAX_VALUE);
    }

    public ControllerStandIn start() throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        mAccept = new Thread(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket socket = mServer.accept();
                    new Thread(() -> answer(socket)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        mAccept.setDaemon(true);
        mAccept.start();
        return this;
    }

    // the port is free again once the accept thread has left accept()
    public void stop() throws IOException, InterruptedException {
        mServer.close();
        mAccept.join();
    }

    private void answer(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] request = new byte[PACKET_SIZE];
            in.readFully(request);
            int command = word(request, 0), first = word(request, 2), second = word(request, 4);
            commands.add(command);
            switch (command) {
                case 1:
                    String[] account = read("account.txt").trim().split("\\|");
                    boolean yes = text(request, first).equals(account[0]) && text(request, second).equals(account[1]);
                    out.write(packet(yes ? 1 : 0, ""));
                    break;
                case 2:
                    out.write(packet(command, read("rooms.txt")));
                    break;
                case 3:
                    byte[] picture = new byte[(request[4] & 0xff) | (request[5] & 0xff) << 8
                            | (request[6] & 0xff) << 16 | (request[7] & 0xff) << 24];
                    in.readFully(picture);
                    pictures.put(first, picture);
                    out.write(packet(command, ""));
                    break;
                case 4:
                    byte[] stored = pictures.computeIfAbsent(first, ControllerStandIn::placeholder);
                    byte[] answer = new byte[PICTURE_HEADER_SIZE + stored.length];
                    put(answer, 0, command);
                    put(answer, 4, stored.length);
                    put(answer, 6, stored.length >> 16);
                    System.arraycopy(stored, 0, answer, PICTURE_HEADER_SIZE, stored.length);
                    out.write(answer);
                    break;
                case 5:
                    out.write(packet(command, read("devices.txt")));
                    break;
                case 6:
                    states.put(first, second);
                    out.write(packet(command, ""));
                    break;
                case 7:
                    out.write(packet(command, read("scenarios.txt")));
                    break;
                case 8:
                    scenariosRun.add(first);
                    System.out.println("Run scenario " + first);
                    out.write(packet(command, ""));
                    break;
                case 9:
                    // room|id|state for every device
                    StringBuilder checks = new StringBuilder();
                    for (String line : read("devices.txt").split("\n")) {
                        String[] device = line.split("\\|");
                        int id = Integer.parseInt(device[0]);
                        checks.append(device[1]).append('|').append(id).append('|')
                                .append(states.getOrDefault(id, 0)).append('\n');
                    }
                    out.write(packet(command, checks.toString()));
                    break;
                default:
                    System.out.println("Unknown command " + command);
            }
            out.flush();
        } catch (IOException e) {
            System.out.println("Connection failed: " + e.getMessage());
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(mData, name).toPath()), StandardCharsets.UTF_8);
    }

    // header: command, offset of the data, its length; the data follows at DATA_OFFSET
    private static byte[] packet(int command, String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] packet = new byte[DATA_OFFSET + data.length];
        put(packet, 0, command);
        put(packet, 2, DATA_OFFSET);
        put(packet, 4, data.length);
        System.arraycopy(data, 0, packet, DATA_OFFSET, data.length);
        return packet;
    }

    private static int word(byte[] buffer, int at) {
        return (buffer[at] & 0xff) | (buffer[at + 1] & 0xff) << 8;
    }

    private static void put(byte[] buffer, int at, int value) {
        buffer[at] = (byte) value;
        buffer[at + 1] = (byte) (value >> 8);
    }

    // NUL-ended text at offset
    private static String text(byte[] buffer, int offset) {
        int end = offset;
        while (end < buffer.length && buffer[end] != 0) end++;
        return new String(buffer, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static byte[] placeholder(int id) {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.getHSBColor(id * 0.17f, 0.5f, 0.8f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
