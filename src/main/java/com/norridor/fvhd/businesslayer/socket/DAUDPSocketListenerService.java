/*
 * Runs two background threads that discover cameras over UDP on the hotspot network.
 * onStartCommand finds the device's own address and its broadcast address. It then starts a
 * listener bound to port 5000, and a sender bound to port 6000 that broadcasts an alive message to
 * port 6000 every 4 seconds. A reply from another host whose first byte is the ACK code is parsed
 * and re-sent as a PROCESS_UDP_DATA_BROADCAST intent carrying that host's IP, camera name, serial
 * and state. A BROADCAST_LOG_OFF intent makes the service send a log-off message through the
 * sender's socket.
 */
package com.norridor.fvhd.businesslayer.socket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.norridor.fvhd.businesslayer.DASharedPreference;
import com.norridor.fvhd.utils.DAWiFiHotSpotUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Listener to receive the response for Alive message and send alive message to
 * the broadcast address
 * 
 */
public class DAUDPSocketListenerService extends Service {

	/**
	 * The receive buffer has this many bytes; DatagramSocket.receive truncates a longer datagram
	 * to fit.
	 */
	private static final Integer MAXIMUM_MSG_SIZE = 263;

	private static final Integer BUFFER_SIZE = DAUDPSocketListenerService.MAXIMUM_MSG_SIZE;
	/**
	 * The sender both binds to this port and broadcasts to it.
	 */
	private static final Integer UDP_BROADCAST_PORT = 6000;
	/**
	 * The listener thread binds to this port to receive replies.
	 */
	private static final Integer UDP_LISTENER_PORT = 5000;
	/**
	 * Passed to Thread.sleep, so it is in milliseconds: one alive broadcast every 4 seconds.
	 */
	private static final Integer UDP_ALIVE_MSG_SLEEP_TIME = 4000;

	/**
	 * Run flags polled by the worker threads. Clearing the sender's ends its loop only after the
	 * current sleep; stopping the listener also closes its socket, which ends a blocking receive.
	 */
	private volatile Boolean mRunDatagramSocketListener;
	private volatile Boolean mRunDatagramSocketSender;

	private Thread mUDPBroadcastSenderThread;
	private Thread mUDPBroadcastThread;

	/**
	 * Owned by the listener thread; stopUDPBroadcastListener closes it from another thread to end
	 * a blocking receive.
	 */
	private DatagramSocket datagramSocket;
	/**
	 * Created by the sender thread and also used by UpdateReceiver, which sends nothing while this
	 * is still null.
	 */
	private DatagramSocket senderDatagramSocket;
	private DatagramPacket receivedDatagramPacket;
	private DatagramPacket broadcastDatagramPacket;

	/**
	 * Built by the sender thread and addressed to the broadcast address on the sender's port.
	 */
	private DatagramPacket logOffPacket;
	private byte[] receivedByteBuffer;
	private byte[] broadcastByteBuffer;

	private byte[] logOffByteBuffer;
	private UpdateReceiver activityListener;
	private InetAddress mSelfInetAddress = null;
	private InetAddress mBroadcastAddress = null;

	public static final String PROCESS_UDP_DATA_BROADCAST = "com.norridor.firstvu.PROCESS_UDP_DATA_BROADCAST";

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		activityListener = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DACameraSocketInterface.BROADCAST_LOG_OFF);
		// Registered for the whole life of the service and unregistered in onDestroy.
		registerReceiver(activityListener, intentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.unregisterReceiver(this.activityListener);

		// The sender exits on its own after its current sleep; the listener's socket is closed.
		stopUDPBroadcastSender();
		stopUDPBroadcastListener();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean isStarted = true;
		// Both flags are set before the threads start, because each thread checks its flag at the
		// top of every loop pass.
		this.mRunDatagramSocketSender = isStarted;
		this.mRunDatagramSocketListener = isStarted;

		// Without an own address there is no broadcast address to derive, so neither thread is
		// started.
		this.mSelfInetAddress = DAWiFiHotSpotUtil.getSelfIpAddress();
		if (this.mSelfInetAddress != null) {
			receivedByteBuffer = new byte[DAUDPSocketListenerService.BUFFER_SIZE];
			broadcastByteBuffer = new byte[DAUDPSocketListenerService.BUFFER_SIZE];
			logOffByteBuffer = new byte[DAUDPSocketListenerService.BUFFER_SIZE];
			mBroadcastAddress = DAWiFiHotSpotUtil.getBroadcast(this.mSelfInetAddress);

			startUDPBroadcastListener(UDP_LISTENER_PORT);
			startUDPBroadcastSender(mBroadcastAddress, UDP_BROADCAST_PORT);

		} else {
			isStarted = false;
			Log.e("ServiceNotStarted", "Show popup that selfIPAddress is not known i.e. hotspot not enabled.");
		}

		// START_REDELIVER_INTENT asks the system to restart the service and redeliver the intent
		// if the process is killed; START_NOT_STICKY lets it stay stopped when no own address was
		// found.
		return isStarted ? Service.START_REDELIVER_INTENT : Service.START_NOT_STICKY;
	}

	/**
	 * Starts a thread that builds the alive and log-off packets, binds a broadcast-enabled socket
	 * and sends the alive packet until mRunDatagramSocketSender is false, then closes the socket.
	 * The address and port reach the anonymous Runnable through init, which returns the same
	 * object so it can go straight into the Thread constructor.
	 */
	void startUDPBroadcastSender(final InetAddress aBroadcastAddress, final Integer port) {

		this.mUDPBroadcastSenderThread = new Thread(new Runnable() {

			Integer mPort;
			InetAddress mBroadcastAddress;

			@Override
			public void run() {
				try {

					senderDatagramSocket = null;

					DAAliveMsgProxy alivemessageBL = new DAAliveMsgProxy((short) DACameraSocketInterface.ALIVE);
					DAAliveMsgProxy logOffMessageBL = new DAAliveMsgProxy((short) DACameraSocketInterface.LOG_OFF);

					broadcastByteBuffer = alivemessageBL.getBytes();
					logOffByteBuffer = logOffMessageBL.getBytes();

					logOffPacket = new DatagramPacket(logOffByteBuffer, logOffByteBuffer.length, this.mBroadcastAddress, this.mPort);
					broadcastDatagramPacket = new DatagramPacket(broadcastByteBuffer, broadcastByteBuffer.length, this.mBroadcastAddress, this.mPort);

					if (senderDatagramSocket == null || senderDatagramSocket.isClosed()) {
						// Created unbound so that setReuseAddress takes effect before bind.
						senderDatagramSocket = new DatagramSocket(null);
						senderDatagramSocket.setReuseAddress(true);
						// Required for sending to a broadcast address.
						senderDatagramSocket.setBroadcast(true);
						senderDatagramSocket.bind(new InetSocketAddress(this.mPort));
					}
					while (mRunDatagramSocketSender) {
						if (mRunDatagramSocketSender) {

							senderDatagramSocket.send(broadcastDatagramPacket);

							try {
								// An interrupt only cuts this pause short; the loop carries on.
								Thread.sleep(UDP_ALIVE_MSG_SLEEP_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}

					// Reached after the flag is cleared; an exception from send instead ends the
					// thread through the catch blocks below.
					senderDatagramSocket.close();

				} catch (SocketException e) {
					e.printStackTrace();
					Log.w("UDPService", "Error in  UDP broadcast" + e.getMessage());

				} catch (Exception e) {
					e.printStackTrace();
					Log.w("UDPService", "Error in listening the UDP broadcast" + e.getMessage());

				}
			}

			public Runnable init(final InetAddress aBroadcastAddress, final Integer port) {
				this.mBroadcastAddress = aBroadcastAddress;
				this.mPort = port;

				return this;
			}

		}.init(aBroadcastAddress, port));
		this.mUDPBroadcastSenderThread.start();

	}

	/**
	 * Socket Receiver for the Alive message.
	 * 
	 * @param port
	 */
	void startUDPBroadcastListener(final Integer port) {

		this.mUDPBroadcastThread = new Thread(new Runnable() {

			Integer mPort;

			@Override
			public void run() {

				try {
					datagramSocket = null;

					if (datagramSocket == null || datagramSocket.isClosed()) {
						datagramSocket = new DatagramSocket(null);
						datagramSocket.setReuseAddress(true);
						datagramSocket.setBroadcast(true);
						datagramSocket.bind(new InetSocketAddress(mPort));
					}

					// One packet wraps receivedByteBuffer for every receive, so each datagram
					// overwrites the bytes of the one before.
					DatagramPacket receivedDatagramPacket = new DatagramPacket(receivedByteBuffer, receivedByteBuffer.length);

					while (mRunDatagramSocketListener) {

						// Blocks until a datagram arrives or the socket is closed.
						datagramSocket.receive(receivedDatagramPacket);

						// After each datagram arrives, the loop also ends if the sender has been
						// stopped.
						if (!mRunDatagramSocketSender)
							break;

						InetAddress senderInetAddress = receivedDatagramPacket.getAddress();
						String senderIPAddress;
						if (senderInetAddress != null) {
							senderIPAddress = senderInetAddress.getHostAddress();

							// Datagrams whose source address equals the device's own address are
							// skipped.
							if (!senderInetAddress.equals(mSelfInetAddress)) {

								byte[] receivedBytes = receivedDatagramPacket.getData();
								// getLength gives the bytes actually received, whereas the array
								// is the whole buffer, so bytes past len may be left over from
								// earlier datagrams.
								int len = receivedDatagramPacket.getLength();

								// The reply type is chosen by the first byte alone; any other type
								// is ignored.
								if (receivedBytes[0] == DACameraSocketInterface.ACK)
									handleAckForAliveMessage(senderIPAddress, receivedBytes, len);

							} else {
								// Ignore msg from SELF IP
								Log.i("listenUDPBroadcast", "selfBroadcast");
							}
						}
					}

					// When stopUDPBroadcastListener closes the socket instead, receive throws a
					// SocketException and the thread ends through the first catch.
					datagramSocket.close();

				} catch (SocketException e) {
					e.printStackTrace();
					Log.w("UDPService", "Error in listening the UDP broadcast " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.w("UDPService", "Error in listening the UDP broadcast " + e.getMessage());
				}
			}

			public Runnable init(final Integer port) {
				this.mPort = port;
				return this;
			}

		}.init(port));
		this.mUDPBroadcastThread.start();
	}

	/**
	 * Closing the socket wakes a thread blocked in receive, which the flag alone would not do.
	 */
	void stopUDPBroadcastListener() {
		this.mRunDatagramSocketListener = false;
		if (datagramSocket != null)
			datagramSocket.close();
	}

	void stopUDPBroadcastSender() {
		this.mRunDatagramSocketSender = false;
	}

	/**
	 * Runs on the listener thread. It parses the ACK into camera name, serial and state and
	 * broadcasts them together with the sender's IP.
	 */
	private void handleAckForAliveMessage(String senderIPAddress, byte[] receivedBytes, int len) {

		DAAckMsgProxy ackMsgProxy = new DAAckMsgProxy(this);
		ackMsgProxy.parseAckMsg(receivedBytes, len);

		Intent in = new Intent(PROCESS_UDP_DATA_BROADCAST);
		in.putExtra(DASharedPreference.KEY_CAMERA_IP, senderIPAddress);
		in.putExtra(DASharedPreference.KEY_CAMERA_NAME, ackMsgProxy.getCameraName());
		in.putExtra(DASharedPreference.KEY_CAMERA_SERIAL, ackMsgProxy.getSerialNum());
		in.putExtra(DASharedPreference.KEY_CAMERA_STATE, ackMsgProxy.getCameraState());
		sendBroadcast(in);
	}

	protected class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// onReceive runs on the main thread, where Android rejects network I/O, so the log-off
			// send runs on a new thread.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Nothing is sent until the sender thread has built both the packet and
						// the socket.
						if (senderDatagramSocket != null && logOffPacket != null)
							senderDatagramSocket.send(logOffPacket);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});
			thread.start();
		}
	}

}
