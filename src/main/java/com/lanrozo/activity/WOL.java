package com.lanrozo.activity;

import com.lanrozo.GlobalApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Wakes a device on the LAN: a magic packet (6 bytes 0xFF, then the MAC address 16 times) is
 * broadcast over UDP to the wake-on-LAN port.
 */
public class WOL {
    private static final String LOG_TAG = WOL.class.getSimpleName();
    public static final int PORT = 9;

    private final String macAddress;
    private final String broadcastAddress;

    public WOL(String macAddress) {
        this(macAddress, GlobalApplication.getAppResources().getString(R.string.wol_broadcast_address));
    }

    public WOL(String macAddress, String broadcastAddress) {
        this.macAddress = macAddress;
        this.broadcastAddress = broadcastAddress;
    }

    /**
     * @throws IllegalArgumentException when the MAC address is not six hex bytes (separated by
     *                                  ':' or '-', or not at all)
     */
    public void send() throws IOException {
        byte[] mac = getMacBytes(macAddress);
        byte[] packet = new byte[6 + 16 * mac.length];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xff;
        }
        for (int i = 6; i < packet.length; i += mac.length) {
            System.arraycopy(mac, 0, packet, i, mac.length);
        }
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(broadcastAddress), PORT));
        } finally {
            socket.close();
        }
    }

    private static byte[] getMacBytes(String macAddress) {
        String hex = macAddress.replaceAll("[:\\-]", "");
        if (!hex.matches("[0-9a-fA-F]{12}")) {
            throw new IllegalArgumentException("Invalid MAC address: " + macAddress);
        }
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
