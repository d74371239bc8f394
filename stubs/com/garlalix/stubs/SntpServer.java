/*
 * Stand-in for the NTP server: a small SNTP responder on the loopback address, UDP port 123, whose
 * clock is this machine's shifted by a given amount. It echoes the request's transmit time as the
 * originate time, as SNTP requires.
 */
package com.garlalix.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpServer implements Closeable {
    private static final int PACKET_SIZE = 48;
    // Seconds from the NTP epoch (1900) to the Unix epoch (1970)
    private static final long NTP_EPOCH_OFFSET = 2208988800L;

    private final DatagramSocket mSocket;
    private final long mShiftMillis;

    public SntpServer(long shiftMillis) throws IOException {
        mShiftMillis = shiftMillis;
        mSocket = new DatagramSocket(123, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "sntp-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] request = new byte[PACKET_SIZE];
        while (!mSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(request, PACKET_SIZE);
                mSocket.receive(packet);
                long now = System.currentTimeMillis() + mShiftMillis;
                // Root delay, root dispersion, reference ID, poll and precision stay zero here,
                // though a real stratum 1 server fills them in. Receive and transmit times are one
                // instant, so the client sees no server processing time.
                byte[] reply = new byte[PACKET_SIZE];
                reply[0] = (4 << 3) | 4; // no leap warning, version 4, server mode
                reply[1] = 1; // stratum 1: a primary reference
                writeTime(reply, 16, now); // reference time
                System.arraycopy(request, 40, reply, 24, 8); // originate time: the request's transmit time
                writeTime(reply, 32, now); // receive time
                writeTime(reply, 40, now); // transmit time
                mSocket.send(new DatagramPacket(reply, PACKET_SIZE, packet.getSocketAddress()));
            } catch (IOException e) {
                // The socket was closed.
            }
        }
    }

    /** Writes millis as an NTP timestamp: seconds since 1900, then the fraction of a second. */
    private static void writeTime(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + NTP_EPOCH_OFFSET;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + 3 - i] = (byte) (seconds >> (8 * i));
            buffer[offset + 7 - i] = (byte) (fraction >> (8 * i));
        }
    }

    @Override
    public void close() {
        mSocket.close();
    }
}
