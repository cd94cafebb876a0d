/*
 * Builds a wake-on-LAN magic packet for a MAC address and sends it over UDP to a host and port.
 * Outside demo mode, wakeUpSystem calls wakeUp on a fresh instance. wakeUp resolves the host,
 * builds the frame once, sends it sixteen times with a new socket for each send, then waits.
 * wakeUpSystem turns any failure into a false return instead of an exception.
 */
package com.adventnet.sym.server.tools;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends wake on LAN packets for a Ethernet Address.
 *
 */

public class WakeOn {

	private Logger logger = Logger.getLogger(WakeOn.class.getName()); 
	/**
	 * Private lock used only for the timed wait in wakeUp; nothing in this class notifies it, so
	 * the wait runs its full 30 seconds unless the thread is interrupted.
	 */
	private Object obj = new Object();
	

	public void wakeUp(String hostName, String macAddress, int port)
			throws Exception {
		InetAddress hostInetAddress = InetAddress.getByName(hostName);
		EthernetAddress eAddress = new EthernetAddress(macAddress);
		byte[] framePacket = createFramePacket(eAddress);
		macAddress = eAddress.toString().toLowerCase();
		System.out.println("Inside wakeUp Method");
		for (int i = 0; i < 16; i++) {
			sendFramePacket(framePacket, hostInetAddress, port);
		}

		synchronized (obj) {
			obj.wait(30000);
		}
	}

	private byte[] createFramePacket(EthernetAddress ethernetAddress) {
		byte[] ethernetAddressBytes = ethernetAddress.toBytes();
		// Six 0xFF sync bytes followed by the address repeated 16 times; a 6-byte address gives 6
		// + 16 * 6 = 102 bytes.
		byte[] wakeupFrame = new byte[6 + 16 * ethernetAddressBytes.length];

		// Fill Synchronization stream - six bytes of FF
		Arrays.fill(wakeupFrame, 0, 6, (byte) 0xFF);

		for (int j = 6; j < wakeupFrame.length; j += ethernetAddressBytes.length) {
			System.arraycopy(ethernetAddressBytes, 0, wakeupFrame, j,
					ethernetAddressBytes.length);
		}

		return wakeupFrame;
	}

	private void sendFramePacket(byte[] framePacket, InetAddress hostAddress,
			int port) throws SocketException, IOException {

		// A new socket for each packet, closed in finally even when send throws.
		DatagramSocket socket = new DatagramSocket();
		try {
			DatagramPacket packet = new DatagramPacket(framePacket,
					framePacket.length, hostAddress, port);
			socket.send(packet);
		} finally {
			socket.close();
		}
	}

	/**
	 * Returns true when the packets were sent or when demo mode skipped sending, and false if any
	 * exception was thrown.
	 */
	public boolean wakeUpSystem(String address, String mac, int port) {
		boolean ret = true;
		try {
			logger.log(Level.INFO, "========================Sending Magic Packet===============================");
			logger.log(Level.INFO, "address : " + address + "   " + mac);
			if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
				WakeOn wakeon = new WakeOn();
				wakeon.wakeUp(address, mac, port);
			}
			return ret;
		} catch (Exception ex) {
			logger.log(Level.WARNING, "==Exception occured while sending magic packet==");
			ex.printStackTrace();
			return !ret;
		}
	}
}
