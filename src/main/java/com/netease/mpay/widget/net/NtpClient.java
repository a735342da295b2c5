/*
 * Simple SNTP client: queryTime sends one 48-byte client packet over UDP port 123, waits up to 3 s
 * for the reply, validates it and returns the server's time in Unix milliseconds. The local
 * receive time is the send time plus the elapsed monotonic time, so a wall-clock change during the
 * exchange does not skew the result. Helpers convert between NTP's 1900-based 32.32 fixed-point
 * timestamps and Unix milliseconds, and any failed check throws IOException.
 */
package com.netease.mpay.widget.net;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    // the max response delay accepted
    static private int serverResponseDelayMax = 750; // milliseconds.

    /**
     * Upper bounds in milliseconds for the root delay and root dispersion fields, compared after
     * toNtpShortSeconds conversion.
     */
    static private float rootDelayMax = 100;
    static private float rootDispersionMax = 100;

    /**
     * Converts a raw 16.16 fixed-point seconds field to milliseconds: raw/65536 s equals
     * raw/65.536 ms, e.g. 6554 gives about 100.0 ms.
     */
    private double toNtpShortSeconds(long millseconds)
    {
        double dValue = millseconds;
        return dValue / 65.536;
    }

    private int unsignedByte(byte bValue)
    {
        return bValue & 0xFF;
    }

    // Read a timestamp from incoming NTP packet offset, converting to unix time.
    private long readTimestamp(byte[] buffer, int offset)
    {
        long seconds = readUInt32(buffer, offset);
        long fraction = readUInt32(buffer, offset + 4);
        // 2208988800 is the number of seconds between the 1900 NTP epoch and 1970; the fraction is
        // scaled from 1/2^32 units to ms, e.g. 0x80000000 gives 500.
        return ((seconds - 2208988800L) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    /**
     * Standard clock offset ((receive - originate) + (transmit - arrival)) / 2, with index 0
     * originate, 1 receive, 2 transmit and 3 local arrival; e.g. 100, 1100, 1110 and 210 give
     * (1000 + 900) / 2 = 950.
     */
    private long computeOffset(long[] timestamps)
    {
        long roundtrip = timestamps[1] - timestamps[0] + (timestamps[2] - timestamps[3]);
        return roundtrip / 2;
    }

    // Construct a new ntp packet header
    private void writeClientHeader(byte[] buffer)
    {
        buffer[0] = 0x1b; // 00 011 011 - NoLeap, Version 3, Mode 3 (Client)
    }

    // Write an NTP-encoded date+time into the buffer at offset,
    // converting from unix time to ntp time.
    private void writeTimestamp(byte[] buffer, int offset, long time)
    {
        // E.g. 1500 ms gives seconds 2208988801 and fraction 0x80000000; only the top three
        // fraction bytes are written, and the fourth is random.
        long seconds = (time / 1000) + 2208988800L;
        long fraction = ((time % 1000) * 0x100000000L) / 1000L;

        // high word
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds >> 0);
        // low word
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        // add random value
        buffer[offset++] = (byte) (Math.random() * 0xFF);
    }

    // Decode 32 bits from the ntp packet offset as unsigned value
    private long readUInt32(byte[] buffer, int offset)
    {
        byte b0 = buffer[offset];
        byte b1 = buffer[offset + 1];
        byte b2 = buffer[offset + 2];
        byte b3 = buffer[offset + 3];

        // Casting to long before shifting keeps bit 31 from turning the value negative, so values
        // up to 2^32-1 survive.
        return ((long)unsignedByte(b0) << 24) +
                ((long)unsignedByte(b1) << 16) +
                ((long)unsignedByte(b2) <<  8) +
                (long)unsignedByte(b3);
    }

    /**
     * Uses the timestamps of the Ntp packet to compute the Ntp Server time.
     *
     * @return NTP Server time
     */
    private long correctedTime(long[] timestamps) {
        long offset = computeOffset(timestamps);
        // With the example above, 210 + 950 = 1160, which is the server's transmit time 1110 plus
        // half of the 100 ms round trip.
        return timestamps[3] + offset;
    }

    /**
     * Synchronized so concurrent callers on one instance do not overlap; the reply is received
     * into the same buffer and overwrites the request.
     */
    public synchronized long queryTime(String server) throws IOException
    {
        DatagramSocket socket = null;

        try
        {
            //declaration
            byte[] buffer = new byte[48];
            long[] timestamps = new long[8];

            InetAddress address = InetAddress.getByName(server);
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, address, 123); // default NTP port: 123

            writeClientHeader(buffer);
            long timeSentTime = System.currentTimeMillis();
            long temp = SystemClock.elapsedRealtime();
            // Offset 40 is the transmit field, which the server echoes back as the originate
            // timestamp at offset 24.
            writeTimestamp(buffer, 40, timeSentTime);

            socket = new DatagramSocket();
            socket.setSoTimeout(3000); // set timeout to 3.0s
            socket.send(packet);

            socket.receive(new DatagramPacket(buffer, buffer.length));
            // Arrival is measured on the monotonic clock and added below to the wall-clock send
            // time.
            timestamps[7] = SystemClock.elapsedRealtime();

            timestamps[0] = readTimestamp(buffer, 24);
            timestamps[1] = readTimestamp(buffer, 32);
            timestamps[2] = readTimestamp(buffer, 40);
            timestamps[3] = timeSentTime + (timestamps[7] - temp);

            // Slots 4 to 6 hold root delay, root dispersion and stratum only for these checks;
            // correctedTime reads slots 0 to 3.
            timestamps[4] = readUInt32(buffer, 4);
            if (toNtpShortSeconds(timestamps[4]) > rootDelayMax)
                throw new IOException("Invalid NTP response: rootDelay > rootDelayMax");

            timestamps[5] = readUInt32(buffer, 8);
            if (toNtpShortSeconds(timestamps[5]) > rootDispersionMax)
                throw new IOException("Invalid NTP response: rootDispersion > rootDispersionMax");

            // The low three bits are the mode; only 4 (server) and 5 (broadcast) replies are
            // accepted.
            byte mode = (byte) (buffer[0] & 0x7);
            if (mode != 0x04 && mode != 0x05)
                throw new IOException("Invalid NTP response: mode invalid");

            int stratum = unsignedByte(buffer[1]);
            timestamps[6] = stratum;
            // Only strata 1 to 15 pass; stratum 0 marks a kiss-o'-death reply in SNTP.
            if (stratum < 1 || stratum > 15)
                throw new IOException("Invalid response from NTP server: mode stratum");

            // The top two bits are the leap indicator, and 3 means the server clock is not
            // synchronised.
            byte leapMode = (byte) ((buffer[0] >> 6) & 0x3);
            if (leapMode == 0x3)
                throw new IOException("Invalid response from NTP server: unsynchronized");

            // Round trip minus server processing time, e.g. 110 - 10 = 100 ms with the example
            // above, must stay under 750 ms.
            long roundTripDelay = timestamps[3] - timestamps[0] - (timestamps[2] - timestamps[1]);
            if (Math.abs(roundTripDelay) >= serverResponseDelayMax)
                throw new IOException("Invalid NTP response: delay >= serverResponseDelayMax");

            // The originate field echoes the send time written earlier, so a reply whose echo is
            // 10 s or more from the current clock is rejected.
            if (Math.abs(timestamps[0] - System.currentTimeMillis()) >= 10000)
                throw new IOException("Invalid NTP response: time elapsed");

            return correctedTime(timestamps);
        }
        catch(Exception e) {
            throw e;
        }
        finally {
            // Closed even on failure, so the UDP port is released.
            if (socket != null)
                socket.close();
        }
    }
}
