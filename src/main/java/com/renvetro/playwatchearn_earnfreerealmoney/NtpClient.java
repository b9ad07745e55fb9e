package com.renvetro.playwatchearn_earnfreerealmoney;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

import org.apache.commons.net.DatagramSocketClient;
import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;

/**
 * Simple NTP client that queries a time server over UDP.
 */
class NtpClient extends DatagramSocketClient
{


    /**
     * Requests the current time from the given time server and port.
     *
     * @return the server's reply together with the local receive time.
     */
    private TimeInfo getTime ( InetAddress timeserver, int port ) throws IOException
    {
        // Opens the inherited datagram socket on first use, with a receive timeout; later calls
        // reuse the open socket.
        setDefaultTimeout ( 3000 );
        if ( !isOpen ( ) ) open ( );

        NtpV3Packet requestInfo = new NtpV3Impl ( );

        /* set version number (3) and Mode (3) */
        requestInfo.setVersion ( NtpV3Packet.VERSION_3 );
        // In NTP, mode 3 marks the packet as a client request, which the server answers in server
        // mode.
        requestInfo.setMode ( NtpV3Packet.MODE_CLIENT );

        /* get the request packet */
        DatagramPacket request = requestInfo.getDatagramPacket ( );

        /* set request */
        request.setAddress ( timeserver );
        // Only the request is addressed; the reply packet is filled in by receive.
        request.setPort ( port );

        /* prepare the reply packet */
        NtpV3Packet replyInfo = new NtpV3Impl ( );
        DatagramPacket reply = replyInfo.getDatagramPacket ( );

        /* write current time to NTP msg as transmit time */
        requestInfo.setTransmitTime ( TimeStamp.getCurrentTime ( ) );

        /* send request and receive reply */
        _socket_.send ( request );
        // Blocks until a datagram arrives, or throws SocketTimeoutException (an IOException) after
        // the timeout.
        _socket_.receive ( reply );

        /* get current time (destination timestamp) */
        long dst = System.currentTimeMillis ( );

        // dst is local wall-clock milliseconds; false leaves offset and delay uncomputed until the
        // caller asks for them.
        return new TimeInfo ( replyInfo, dst, false );
    }


    /**
     * Requests the current time from the provided time server using the default (123) port.
     *
     * @param timeserver the time server's IP address
     */
    TimeInfo getTime ( InetAddress timeserver ) throws IOException
    {
        return this.getTime ( timeserver, NtpV3Packet.NTP_PORT );
    }
}
