/*
 * Starts a loopback peer for each test, either a TCP ServerSocket or a UDP DatagramSocket, and
 * builds a gateway aimed at its port with Gateways.createGateway. It then uses connect to wait
 * until the gateway reports CONNECTED and reads on the peer side what sendData or the login wrote.
 * Every test disconnects its gateway in a finally block while the peer socket is still open. Both
 * login tests go through loginSentTo, which plays a greeting-and-prompt exchange and returns all
 * the text the gateway wrote.
 */
package com.lanrozo.gateways.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.Gateways;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Network gateways made as the gateway file makes them (type, host, port, protocol 0 = TCP,
 * 1 = UDP) deliver a command's bytes unchanged to a peer on a loopback port, and log in with
 * their credentials when the peer speaks first.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkGatewayTest {
	/**
	 * The command ends with a carriage return and a byte above 0x7F, so a gateway that treated it
	 * as text or trimmed line endings would fail the byte-for-byte comparison.
	 */
	private static final byte[] COMMAND = {'P', 'W', 'R', ' ', 'O', 'N', '\r', (byte) 0xFE};

	@Test
	public void tcpGatewayDeliversItsBytes() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// gateway connection.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The fifth argument is the protocol, here 0 for TCP.
			Gateway gateway = Gateways.createGateway(Gateways.NETWORK, "Amp", "127.0.0.1", peer.getLocalPort(), 0, null);
			connect(gateway);
			// The peer accepts only after connect has returned, so the gateway's connection waits
			// in the backlog until then.
			try (Socket accepted = peer.accept()) {
				// Each read is bounded to 3 seconds, so a gateway that sends nothing fails the
				// test with a timeout instead of hanging.
				accepted.setSoTimeout(3000);
				gateway.sendData(COMMAND, path(), null);

				byte[] received = new byte[COMMAND.length];
				int n = 0;
				while (n < received.length) {
					// TCP can deliver the 8 bytes in several pieces, so each read fills from
					// offset n and asks only for the remaining length.
					n += accepted.getInputStream().read(received, n, received.length - n);
				}
				assertArrayEquals(COMMAND, received);
			} finally {
				gateway.disconnect();
			}
		}
	}

	@Test
	public void udpGatewayDeliversItsBytes() throws Exception {
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			peer.setSoTimeout(3000);
			// Protocol 1 selects UDP for the same gateway type.
			Gateway gateway = Gateways.createGateway(Gateways.NETWORK, "Projector", "127.0.0.1", peer.getLocalPort(), 1, null);
			connect(gateway);
			try {
				gateway.sendData(COMMAND, path(), null);

				// The 64-byte buffer is larger than the 8-byte command, so the datagram is not
				// truncated. getLength gives the count actually received, and copyOf drops the
				// unused tail before the comparison.
				DatagramPacket packet = new DatagramPacket(new byte[64], 64);
				peer.receive(packet);
				assertArrayEquals(COMMAND, Arrays.copyOf(packet.getData(), packet.getLength()));
			} finally {
				gateway.disconnect();
			}
		}
	}

	@Test
	public void plainLoginAnswersTheGreetingWithUserThenPassword() throws Exception {
		// The user name plus CRLF answers the greeting, and the password plus CRLF answers the
		// peer's Password: prompt.
		assertEquals("admin\r\nsecret\r\n", loginSentTo(Gateways.NETWORK));
	}

	@Test
	public void viaLoginSendsOnlyItsXmlLogin() throws Exception {
		// The XML carries no CRLF and contains the password, so the peer never prompts. The
		// expected text is therefore this single write and nothing else.
		assertEquals("<P><UN>admin</UN><Pwd>secret</Pwd><Cmd>Login</Cmd><P1></P1><P2></P2><P3></P3><P4></P4><P5></P5>"
				+ "<P6></P6><P7></P7><P8></P8><P9></P9><P10></P10></P>", loginSentTo(Gateways.VIA));
	}

	/**
	 * The peer greets and, for each further answer it gets, prompts again; returns all the
	 * gateway sent before it fell silent.
	 */
	private static String loginSentTo(String type) throws Exception {
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Gateway gateway = Gateways.createGateway(type, "Switcher", "127.0.0.1", peer.getLocalPort(), 0, null);
			((IPGateway) gateway).setUsername("admin");
			((IPGateway) gateway).setPassword("secret");
			connect(gateway);
			try (Socket accepted = peer.accept()) {
				// The 500 ms timeout is what ends the read loop: that much silence raises
				// SocketTimeoutException, which is caught below, and the text gathered so far is
				// returned.
				accepted.setSoTimeout(500);
				StringBuilder sent = new StringBuilder();
				// The peer speaks first, and the gateway's login is the response to this greeting.
				accepted.getOutputStream().write("Welcome\r\n".getBytes("UTF-8"));
				byte[] buffer = new byte[512];
				try {
					while (true) {
						int n = accepted.getInputStream().read(buffer);
						if (n < 0) {
							break;
						}
						sent.append(new String(buffer, 0, n, "UTF-8"));
						// The peer prompts only when the text so far ends a line and the password
						// has not yet appeared. For example, after admin\r\n it sends Password:,
						// and after secret\r\n it stays quiet. The check runs on the whole text
						// because a line may arrive split across reads.
						if (sent.toString().endsWith("\r\n") && !sent.toString().contains("secret")) {
							accepted.getOutputStream().write("Password:\r\n".getBytes("UTF-8"));
						}
					}
				} catch (java.net.SocketTimeoutException silent) {
					// the gateway has nothing more to send
				}
				return sent.toString();
			} finally {
				gateway.disconnect();
			}
		}
	}

	private static Path path() {
		return new Path(Gateways.NETWORK, "Amp", Gateways.NETWORK);
	}

	private static void connect(Gateway gateway) throws InterruptedException {
		// connect must itself return CONNECTED. The loop then polls the status up to 100 times at
		// 20 ms, about 2 seconds, before the final assertion.
		assertEquals(ConnectionStatus.CONNECTED, gateway.connect());
		for (int i = 0; i < 100 && gateway.getConnectionStatus() != ConnectionStatus.CONNECTED; i++) {
			Thread.sleep(20);
		}
		assertEquals(ConnectionStatus.CONNECTED, gateway.getConnectionStatus());
	}
}
