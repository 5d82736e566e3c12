/*
 * Runs one TCP connection to the camera on a background handler thread: the public request methods
 * post Messages to MsgHandler, which encodes each request with DATCPMsgCoder and writes it through
 * sendBytes, while a DAReadThread built at connect time reads the replies. Each outgoing request
 * takes a sequence number from getUpdatedSeqNo, which also records it and the command in the
 * registered DATCPCbInfo. Incoming responses come back as MSG_FROM_FVHD and are passed to the
 * single listener on the main thread only when their identifier matches that recorded number.
 * Camera-initiated requests and stop-record responses are cloned into notifyObj and announced by
 * broadcast. onCreate must run before any other call because it builds the handler, and a connect
 * must come before requests.
 */
package com.norridor.fvhd.businesslayer.socket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.norridor.fvhd.businesslayer.DAMarkInfo;
import com.norridor.fvhd.businesslayer.DAMetaData;
import com.norridor.fvhd.businesslayer.DAVideoDetails;
import com.norridor.fvhd.businesslayer.configparser.DAConfigConsts;
import com.norridor.fvhd.ui.DALoginActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * Being an android.os.Binder, an instance can be handed to local clients of a bound service, which
 * then call its methods directly from their own thread.
 */
public class DATCPFvhdBinder extends Binder {
	/**
	 * Implemented by the UI side; responseArrivedFromFVHD is always invoked on the main looper
	 * through runOnUiThread, both for connect results and for matched camera responses.
	 */
	public interface SocketDataListenerCallBack {
		void responseArrivedFromFVHD(DATCPMsgCoder response);
	}

	/**
	 * Handler what codes routed by MsgHandler.handleMessage. MSG_FROM_FVHD and
	 * MSG_SOCKET_READ_ERROR are not posted by any method in this class; the handler is passed to
	 * DAReadThread at connect time so that received frames and read errors can come back this way.
	 */
	public static final int MSG_FROM_FVHD = 3;
	public static final int MSG_CONNECT_TO_FVHD = 1;
	public static final int MSG_AUTHENTICATE = 2;
	public static final int MSG_DISCONNECT_FROM_FVHD = 12;
	public static final int MSG_GET_DIAGNOSTIC_INFO = 5;
	public static final int MSG_GET_LARGE_THUMBNAILS = 6;
	public static final int MSG_GET_VIDEO_DETAILS = 7;
	public static final int MSG_GET_VIDEO_LIST = 4;
	public static final int MSG_IDENTIFY = 8;
	public static final int MSG_LIVE_STREAM = 9;
	public static final int MSG_GET_VIDEO_META_DATA = 13;
	public static final int MSG_META_DATA_EDIT = 14;
	public static final int MSG_GET_MARK_INFO = 15;
	public static final int MSG_SAVE_MARK = 16;
	public static final int MSG_START_RECORD = 17;
	public static final int MSG_STOP_RECORD = 18;
	public static final int MSG_SEND_GPS = 19;
	public static final int MSG_GET_DIAGNOSTIC_INFO_PING = 22;
	public static final int MSG_RECORDED_VIDEO_STREAM = 10;
	public static final int MSG_STOP_STREAM = 20;
	public static final int MSG_STOP_RECORDED_STREAM = 21;
	public static final int MSG_SOCKET_READ_ERROR = 11;

	/**
	 * The logged-in user's password for the camera, held in memory for the session; it is stored
	 * only when the user asks to remember it.
	 */
	public static String sessionPassword;

	/**
	 * Last sequence number handed out; reset to 0 in onCreate and after each successful connect,
	 * and wrapped by getUpdatedSeqNo.
	 */
	private int msgSequenceNo = 0;
	private Socket socket;
	/**
	 * Output stream of the current socket, assigned only after a successful connect and used by
	 * sendBytes for every frame.
	 */
	private OutputStream bos;
	/**
	 * Clone of the latest unsolicited message from the camera; it is replaced on each new
	 * notification and stays null until the first one arrives.
	 */
	private DATCPMsgCoder notifyObj = null;

	/**
	 * Handler bound to the TCPWriteThread looper, so connects, encodes and writes queued through
	 * it run one at a time in posting order.
	 */
	private MsgHandler handler;
	private DAReadThread readThread;
	/**
	 * The single registered listener together with the sequence number and command of the latest
	 * request; while it is null, sendBytes writes nothing and responses are not delivered.
	 */
	private DATCPCbInfo callBack;
	private Context context;

	/**
	 * Runs on the background HandlerThread created in onCreate, so blocking DNS lookups, connects
	 * and socket writes stay off the main thread.
	 */
	private class MsgHandler extends Handler {
		private MsgHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Exceptions are caught per case so that a failed request does not stop the looper
			// thread; later queued messages still run.
			switch (msg.what) {
			case MSG_CONNECT_TO_FVHD:
				InetAddress inetAddr;
				try {
					// Resolving the host here rather than in connectToFvHdSocket keeps the
					// possibly slow lookup on the worker thread; an unresolved name throws
					// UnknownHostException and lands in the catch below.
					inetAddr = InetAddress.getByName((String) msg.obj);
					SocketAddress sockaddr = new InetSocketAddress(inetAddr,
							DACameraSocketInterface.FVHD_TCP_PORT);
					// Tears down any earlier socket and read thread first, so at most one reader
					// is ever bound to this handler.
					cleanup();
					socket = new Socket();
					socket.setTcpNoDelay(true);
					// A connect timeout or refusal throws an IOException and is reported through
					// the catch as SOCKET_CONNECT_FAILED.
					socket.connect(sockaddr, DACameraSocketInterface.SOCKET_CONNECT_TIME_OUT);

					// After a successful connect the remote address is known, so a non-null
					// address is used as the success test.
					if (socket.getInetAddress() != null) {
						// resetting the msg sequence no
						msgSequenceNo = 0;
						// successfully connected
						bos = socket.getOutputStream();
						// The reader gets this same handler, so the frames it decodes are
						// processed on this thread in order with the outgoing requests.
						readThread = new DAReadThread(socket, handler);
						readThread.start();
						// The success notice takes the next sequence number and records
						// SOCKET_CONNECT_SUCCESS as the pending command in the listener's info.
						DATCPMsgCoder connectSuccess = new DATCPMsgCoder(
								getUpdatedSeqNo(DACameraSocketInterface.SOCKET_CONNECT_SUCCESS));
						connectSuccess
								.setCommand(DACameraSocketInterface.SOCKET_CONNECT_SUCCESS);
						// runOnUiThread checks the listener again when the post runs, because it
						// may be deregistered in between.
						if (callBack != null) {
							runOnUiThread(connectSuccess);
						}
					} else {
						// failed to connect
						DATCPMsgCoder connectFailed = new DATCPMsgCoder(
								getUpdatedSeqNo(DACameraSocketInterface.SOCKET_CONNECT_FAILED));
						connectFailed
								.setCommand(DACameraSocketInterface.SOCKET_CONNECT_FAILED);
						if (callBack != null) {
							runOnUiThread(connectFailed);
						}
					}

				} catch (IOException e) {
					// failed to connect, also when the address can't be resolved
					if (e instanceof UnknownHostException) {
						Log.w("error:", e.getMessage());
					}
					// Every connect error, including DNS failure and timeout, gets the same
					// SOCKET_CONNECT_FAILED reply to the listener.
					DATCPMsgCoder connectFailed = new DATCPMsgCoder(
							getUpdatedSeqNo(DACameraSocketInterface.SOCKET_CONNECT_FAILED));
					connectFailed.setCommand(DACameraSocketInterface.SOCKET_CONNECT_FAILED);
					if (callBack != null) {
						runOnUiThread(connectFailed);
					}
				}
				break;
			case MSG_AUTHENTICATE:
				try {
					// Throws IllegalArgumentException when no user name or password is available;
					// it is caught here so only a stack trace is printed and no reply is sent.
					encodeAndSendUserInfo();
				} catch (IOException | IllegalArgumentException e) {
					e.printStackTrace();
				}
				break;

			case MSG_FROM_FVHD:
				// The reader delivers each decoded frame as msg.obj; routing and sequence matching
				// happen in receivedMsgFromFVHD.
				receivedMsgFromFVHD((DATCPMsgCoder) msg.obj);
				break;

			case MSG_GET_VIDEO_LIST:
				try {
					// msg.obj carries the boxed partialSeq set by getVideoList, where -1 asks for
					// a fresh sequence number.
					encodeAndSendVideoList(msg.arg1, msg.arg2, (Integer) msg.obj);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_GET_VIDEO_DETAILS:
				try {
					encodeAndSendVideoDetails();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_GET_LARGE_THUMBNAILS:
				try {
					// The DAVideoDetails object is only a carrier for the file name, because a
					// Message has a single obj slot.
					DAVideoDetails thumbNail = (DAVideoDetails) msg.obj;
					encodeAndSendLargeThumbnailList(msg.arg1,
							thumbNail.getVideoName());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_DISCONNECT_FROM_FVHD:
				try {
					if (socket != null) {
						// The log-off frame is written before the close so the camera is told the
						// session ends.
						encodeAndSendDisconnect();
						socket.close();
						socket = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_SOCKET_READ_ERROR:
				try {
					// Closes the output stream and then the socket; the socket is left non-null,
					// so getSocketState reports SOCKET_CLOSED through isClosed.
					bos.close();
					if (socket != null && !socket.isClosed())
						socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_IDENTIFY:
				try {
					encodeAndSendIdentifyMsg();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_LIVE_STREAM:
				try {
					encodeAndSendLiveStreamRequest();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_RECORDED_VIDEO_STREAM:
				try {
					String recordedVideoName = (String) msg.obj;
					encodeAndSendRecordedVideoStreamRequest(recordedVideoName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_GET_VIDEO_META_DATA:
				// These four encoders declare no checked exception, so they are called without a
				// try block.
				encodeAndSendMetaDataReq((String) msg.obj);
				break;

			case MSG_META_DATA_EDIT:
				encodeAndSendMetaDataEdit((DAMetaData) msg.obj);
				break;

			case MSG_GET_MARK_INFO:
				encodeAndSendMarkInfoRequest((String) msg.obj);
				break;

			case MSG_SAVE_MARK:
				encodeAndSendMarkEditRequest((DAMarkInfo) msg.obj);
				break;

			case MSG_GET_DIAGNOSTIC_INFO:
				try {
					// false gives a normal diagnostic request with a tracked sequence number; the
					// ping case below passes true.
					encodeAndSendDiagnosticInfo(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case MSG_STOP_RECORD:
				try {
					encodeAndSendStopRecordRequest();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_START_RECORD:
				try {
					encodeAndSendStartRecordRequest();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_SEND_GPS:
				try {
					encodeAndSendGpsInfo(msg.arg1, msg.arg2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_GET_DIAGNOSTIC_INFO_PING:
				try {
					encodeAndSendDiagnosticInfo(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case MSG_STOP_STREAM:
				try {
					encodeAndSendStopStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			case MSG_STOP_RECORDED_STREAM:
				try {
					encodeAndSendStopRecordedVideoStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			default:
				Log.i("error:", "unknown message");
			}
		}

	}

	/**
	 * Runs on the calling thread; from the connect case it blocks the worker thread for the 500 ms
	 * pause, which gives the log-off frame time to be written before the socket closes.
	 */
	public void cleanup() {
		if (socket != null) {
			encodeAndSendDisconnect();
			try {
				Thread.sleep(500);
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			socket = null;
		}

		if (readThread != null) {
			// Both stopRunning and interrupt are called on the reader, and the reference is
			// dropped so the next connect starts a fresh one.
			readThread.stopRunning();
			readThread.interrupt();
			readThread = null;
		}
	}

	/**
	 * Posts to the main looper and reads callBack again when the post runs, so the response goes
	 * to whichever listener is registered at that moment, or nowhere if none is.
	 */
	private void runOnUiThread(final DATCPMsgCoder response) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.getCallBack().responseArrivedFromFVHD(response);
				}
			}
		});

	}

	/**
	 * Must be called before any request method: until then handler is null and every sendMessage
	 * call would throw NullPointerException. The thread runs at background priority.
	 */
	public void onCreate(Context context) {
		this.context = context;
		HandlerThread handlerThread = new HandlerThread("TCPWriteThread",
				Process.THREAD_PRIORITY_BACKGROUND);
		msgSequenceNo = 0;
		handlerThread.start();
		handler = new MsgHandler(handlerThread.getLooper());
	}

	/**
	 * The listener is cleared first so nothing more reaches the UI; quitting the looper drops
	 * queued requests that have not started, and the socket is closed on the caller's thread.
	 */
	public void onDestroy() {
		callBack = null;
		handler.getLooper().quit();

		try {
			if (socket != null && !socket.isClosed()) {
				encodeAndSendDisconnect();
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any earlier listener, since only one is kept; activityId is what deRegisterCallBack
	 * later compares against.
	 */
	public void registerCallBack(SocketDataListenerCallBack callBack,
			String activityId) {
		this.callBack = new DATCPCbInfo(callBack, activityId);
	}

	/**
	 * Returns at once; the result arrives later through the listener as SOCKET_CONNECT_SUCCESS or
	 * SOCKET_CONNECT_FAILED.
	 */
	public void connectToFvHdSocket(String fvHDIpAddress) {
		Message msg = Message.obtain(handler, MSG_CONNECT_TO_FVHD,
				fvHDIpAddress);
		handler.sendMessage(msg);
	}

	/**
	 * Posts the disconnect only if a socket exists and is open at call time; otherwise the call
	 * does nothing.
	 */
	public void disconnectFromSocket() {
		if (socket != null && !socket.isClosed()) {
			Message msg = Message.obtain(handler, MSG_DISCONNECT_FROM_FVHD,
					null);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Copies the field into a local first, so the handler thread setting it to null cannot change
	 * the reference between the checks. Missing, closed, half-shut or unconnected sockets all give
	 * SOCKET_CLOSED.
	 */
	public int getSocketState() {
		Socket socket = this.socket;
		if (socket == null) {
			return DACameraSocketInterface.SOCKET_CLOSED;
		} else if (socket.isClosed() || socket.isInputShutdown()
				|| socket.isOutputShutdown()) {
			return DACameraSocketInterface.SOCKET_CLOSED;
		} else if (!socket.isConnected()) {
			return DACameraSocketInterface.SOCKET_CLOSED;
		} else
			return DACameraSocketInterface.SOCKET_ACTIVE;
	}

	/**
	 * Credentials are read from shared preferences when the message is handled, not when this is
	 * called.
	 */
	public void authenticate() {
		Message msg = Message.obtain(handler, MSG_AUTHENTICATE);
		handler.sendMessage(msg);
	}

	public void getDiagnosticInfo() {
		Message msg = Message.obtain(handler, MSG_GET_DIAGNOSTIC_INFO);
		handler.sendMessage(msg);
	}

	public void identifyMsg() {
		Message msg = Message.obtain(handler, MSG_IDENTIFY);
		handler.sendMessage(msg);
	}

	/**
	 * arg1 and arg2 carry the count and start index, and obj carries partialSeq: pass -1 for a new
	 * request, or an earlier sequence number to continue a listing under it.
	 */
	public void getVideoList(int numOfVideos, int indexToNextVideo,
			int partialSeq) {
		Message msg = Message.obtain(handler, MSG_GET_VIDEO_LIST, numOfVideos,
				indexToNextVideo);
		msg.obj = partialSeq;
		handler.sendMessage(msg);
	}

	public void getVideoDetails() {
		Message msg = Message.obtain(handler, MSG_GET_VIDEO_DETAILS);
		handler.sendMessage(msg);
	}

	/**
	 * Builds the carrier object on the caller's thread; the name must not be null, because the
	 * encoder calls getBytes on it.
	 */
	public void getLargeThumbnailList(int numOfThumbnails,
			String recordedVideoFileName) {
		DAVideoDetails thumbNailObj = new DAVideoDetails();
		thumbNailObj.setVideoName(recordedVideoFileName);
		Message msg = Message.obtain(handler, MSG_GET_LARGE_THUMBNAILS);
		msg.arg1 = numOfThumbnails;
		msg.obj = thumbNailObj;
		handler.sendMessage(msg);
	}

	public void getLiveStream() {
		Message msg = Message.obtain(handler, MSG_LIVE_STREAM);
		handler.sendMessage(msg);
	}

	public void getRecordedVideoStream(String recordedVideoName) {
		Message msg = Message.obtain(handler, MSG_RECORDED_VIDEO_STREAM,
				recordedVideoName);
		handler.sendMessage(msg);
	}

	public void getVideoMetaData(String videoFileName) {
		Message msg = Message.obtain(handler, MSG_GET_VIDEO_META_DATA,
				videoFileName);
		handler.sendMessage(msg);
	}

	public void saveMetaData(DAMetaData metaData) {
		Message msg = Message.obtain(handler, MSG_META_DATA_EDIT, metaData);
		handler.sendMessage(msg);
	}

	public void getMarkInfo(String videoFileName) {
		Message msg = Message.obtain(handler, MSG_GET_MARK_INFO, videoFileName);
		handler.sendMessage(msg);
	}

	public void saveMark(DAMarkInfo markInfo) {
		Message msg = Message.obtain(handler, MSG_SAVE_MARK, markInfo);
		handler.sendMessage(msg);
	}

	public void startRecordReq() {
		Message msg = Message.obtain(handler, MSG_START_RECORD);
		handler.sendMessage(msg);
	}

	public void stopRecordReq() {
		Message msg = Message.obtain(handler, MSG_STOP_RECORD);
		handler.sendMessage(msg);
	}

	/**
	 * The coordinates are plain ints sent as two big-endian 32-bit values; their scaling is up to
	 * the caller.
	 */
	public void sendGpsInfo(int latitude, int longitude) {
		Message msg = Message.obtain(handler, MSG_SEND_GPS);
		msg.arg1 = latitude;
		msg.arg2 = longitude;
		handler.sendMessage(msg);
	}

	/**
	 * Sent with identifier -1, so it leaves the recorded sequence number of the pending request
	 * unchanged.
	 */
	public void ping() {
		Message msg = Message.obtain(handler, MSG_GET_DIAGNOSTIC_INFO_PING);
		handler.sendMessage(msg);
	}

	/**
	 * Public, so it can also be called directly outside the handler; sendBytes is synchronized, so
	 * its frame cannot interleave with one written by the worker thread. The payload is a single
	 * zero byte, like the other requests without parameters.
	 */
	public void encodeAndSendStopStream() throws IOException {
		int seq = getUpdatedSeqNo(DACameraSocketInterface.STOP_STREAM);
		byte[] data = new byte[1];
		data[0] = 0;
		DATCPMsgCoder encode = new DATCPMsgCoder(
				DACameraSocketInterface.STOP_STREAM, DACameraSocketInterface.REQUEST,
				seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	public void encodeAndSendStopRecordedVideoStream() throws IOException {
		int seq = getUpdatedSeqNo(DACameraSocketInterface.STOP_REC_VIDEO_STREAM);
		byte[] data = new byte[1];
		data[0] = 0;
		DATCPMsgCoder encode = new DATCPMsgCoder(
				DACameraSocketInterface.STOP_REC_VIDEO_STREAM,
				DACameraSocketInterface.REQUEST, seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	public void stopStream() {
		Message msg = Message.obtain(handler, MSG_STOP_STREAM);
		handler.sendMessage(msg);
	}

	public void stopRecordedStream() {
		Message msg = Message.obtain(handler, MSG_STOP_RECORDED_STREAM);
		handler.sendMessage(msg);
	}

	/**
	 * Payload layout is [userLen][user bytes][pwdLen][pwd bytes], each length a single byte. For
	 * user "ann" and password "secret" this gives 11 bytes: 3, 'a','n','n', 6,
	 * 's','e','c','r','e','t'.
	 */
	private void encodeAndSendUserInfo() throws IOException {
		int byteArrayHdr = 0;
		
		SharedPreferences pref = context.getSharedPreferences(DALoginActivity.LOGIN_PREF_NAME,
				Context.MODE_PRIVATE);
		String userName = pref.getString(DALoginActivity.KEY_USERNAME, null);
		// A stored password takes precedence; sessionPassword is used only when none was saved.
		String pwd = pref.getString(DALoginActivity.KEY_PASSWORD, sessionPassword);

		if (userName == null || pwd == null) {
			throw new IllegalArgumentException("user name/password null");
		}
		int uNameLen = userName.getBytes().length;
		int pwdLen = pwd.getBytes().length;
		
		// Lengths are clamped to the configured maxima, and only that many leading bytes are
		// copied, so longer names or passwords are cut short rather than rejected.
		if(uNameLen > DAConfigConsts.USER_ID_LEN_BYTES) uNameLen = DAConfigConsts.USER_ID_LEN_BYTES;
		if(pwdLen > DAConfigConsts.PASSWORD_MAX_LEN_BYTES) pwdLen = DAConfigConsts.PASSWORD_MAX_LEN_BYTES;
		
		byte[] byteArray = new byte[uNameLen + pwdLen + 2];
		byteArray[byteArrayHdr++] = (byte)uNameLen;
	
		System.arraycopy(userName.getBytes(), 0, byteArray, byteArrayHdr, uNameLen);
		byteArrayHdr += uNameLen;
		byteArray[byteArrayHdr++] = (byte)pwdLen;
		System.arraycopy(pwd.getBytes(), 0, byteArray, byteArrayHdr, pwdLen);
		byteArrayHdr += pwdLen;
		
		// The sequence number is taken only after the payload is built, so missing credentials
		// throw before any number is used.
		int seq = getUpdatedSeqNo(DACameraSocketInterface.AUTHENTICATE);
		DATCPMsgCoder authenticate = new DATCPMsgCoder(
				DACameraSocketInterface.AUTHENTICATE, DACameraSocketInterface.REQUEST,
				seq, byteArray);
		authenticate.convertMsgToByteArray();
		byte[] buf = authenticate.getBuffer();
		sendBytes(buf, 0, buf.length);

	}

	/**
	 * A ping uses identifier -1 and skips getUpdatedSeqNo, so the listener's recorded request is
	 * not overwritten; receivedMsgFromFVHD accepts replies with identifier -1 for this reason.
	 */
	private void encodeAndSendDiagnosticInfo(boolean isPingMsg)
			throws IOException {
		byte[] data = new byte[1];
		data[0] = 0;
		int seq;
		if (isPingMsg) {
			// pings carry no sequence number
			seq = -1;
		} else {
			seq = getUpdatedSeqNo(DACameraSocketInterface.DIAGNOSTIC_INFO);
		}
		DATCPMsgCoder encode = new DATCPMsgCoder(
				DACameraSocketInterface.DIAGNOSTIC_INFO,
				DACameraSocketInterface.REQUEST, seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	/**
	 * Payload is three bytes: the count as one byte, then the start index as a 16-bit big-endian
	 * value; for example, index 300 is sent as 0x01, 0x2C.
	 */
	private void encodeAndSendVideoList(int numOfVideos, int indexToNextVideo,
			int partialSeq) throws IOException {
		byte[] data = new byte[3];
		int index = 0;
		int seq = 0;

		// Reusing partialSeq neither advances the counter nor updates the listener's recorded
		// number, so replies to a continued listing match the original request.
		if (partialSeq == -1) {
			seq = getUpdatedSeqNo(DACameraSocketInterface.LIST_VIDEO);
		} else {
			seq = partialSeq;
		}

		data[index++] = (byte) numOfVideos;
		data[index++] = (byte) ((indexToNextVideo >> 8) & 0xFF);
		data[index++] = (byte) (indexToNextVideo & 0xFF);

		DATCPMsgCoder encode = new DATCPMsgCoder(
				DACameraSocketInterface.LIST_VIDEO,
				DACameraSocketInterface.REQUEST, seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	/**
	 * Payload is [count][nameLen][name bytes]; the count and the name length are each cut to one
	 * byte.
	 */
	private void encodeAndSendLargeThumbnailList(Integer numOfThumbnails,
			String recordedVideoName) throws IOException {
		int seq = getUpdatedSeqNo(DACameraSocketInterface.LIST_LARGE_THUMBNAIL);
		int index = 0;

		byte[] videoFileName = recordedVideoName.getBytes();
		byte[] data = new byte[2 + videoFileName.length];
		data[index++] = (byte) numOfThumbnails.intValue();
		data[index++] = (byte) videoFileName.length;
		System.arraycopy(videoFileName, 0, data, index, videoFileName.length);
		index += videoFileName.length;

		DATCPMsgCoder encode = new DATCPMsgCoder(
				DACameraSocketInterface.LIST_LARGE_THUMBNAIL,
				DACameraSocketInterface.REQUEST, seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	private void encodeAndSendVideoDetails() throws IOException {
		byte[] data = new byte[1];
		int seq = getUpdatedSeqNo(DACameraSocketInterface.VIDEO_DETAILS);

		data[0] = 0;

		DATCPMsgCoder encode = new DATCPMsgCoder(
				DACameraSocketInterface.VIDEO_DETAILS,
				DACameraSocketInterface.REQUEST, seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	private void encodeAndSendLiveStreamRequest() throws IOException {
		byte[] data = new byte[1];
		int seq = getUpdatedSeqNo(DACameraSocketInterface.LIVE_STREAM);

		data[0] = 0;

		DATCPMsgCoder encode = new DATCPMsgCoder(
				DACameraSocketInterface.LIVE_STREAM,
				DACameraSocketInterface.REQUEST, seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	/**
	 * The sequence number is taken before the null check, so it is used up even when the name is
	 * null.
	 */
	private void encodeAndSendRecordedVideoStreamRequest(
			String recordedVideoName) throws IOException {
		int index = 0;
		int seq = getUpdatedSeqNo(DACameraSocketInterface.RECORDED_VIDEO_STREAM);

		if (recordedVideoName == null) {
			throw new IllegalArgumentException("file name is null");
		}

		// Payload is [nameLen][name bytes], the length stored in one byte.
		int recVideoNameLen = recordedVideoName.getBytes().length;
		byte[] data = new byte[recVideoNameLen + 1];
		data[index++] = (byte) recVideoNameLen;
		System.arraycopy(recordedVideoName.getBytes(), 0, data, index,
				recVideoNameLen);

		DATCPMsgCoder encode = new DATCPMsgCoder(
				DACameraSocketInterface.RECORDED_VIDEO_STREAM,
				DACameraSocketInterface.REQUEST, seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	private void encodeAndSendIdentifyMsg() throws IOException {
		int seq = getUpdatedSeqNo(DACameraSocketInterface.IDENTIFY);
		byte[] data = new byte[1];
		data[0] = 0;

		DATCPMsgCoder encode = new DATCPMsgCoder(DACameraSocketInterface.IDENTIFY,
				DACameraSocketInterface.REQUEST, seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	/**
	 * Declares no IOException because sendBytes reports write failures by broadcast rather than by
	 * throwing.
	 */
	private void encodeAndSendDisconnect() {
		byte[] data = new byte[1];
		int seq = getUpdatedSeqNo(DACameraSocketInterface.LOG_OFF);

		data[0] = 0;

		DATCPMsgCoder disconnect = new DATCPMsgCoder(
				DACameraSocketInterface.LOG_OFF, DACameraSocketInterface.REQUEST,
				seq, data);
		disconnect.convertMsgToByteArray();
		byte[] buf = disconnect.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	private void encodeAndSendMetaDataReq(String videoFileName) {
		int index = 0;
		int seq = getUpdatedSeqNo(DACameraSocketInterface.META_DATA_REQ);
		byte[] data;

		// A null file name is sent as a single zero length byte with no name bytes after it.
		if (videoFileName != null) {
			data = new byte[1 + videoFileName.getBytes().length];
			byte[] videoNameByte = videoFileName.getBytes();
			data[index++] = (byte) videoNameByte.length;
			System.arraycopy(videoNameByte, 0, data, 1, videoNameByte.length);
		} else {
			data = new byte[1];
			data[index++] = 0;
		}
		DATCPMsgCoder getMeta = new DATCPMsgCoder(
				DACameraSocketInterface.META_DATA_REQ, DACameraSocketInterface.REQUEST,
				seq, data);
		getMeta.convertMsgToByteArray();
		byte[] buf = getMeta.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	/**
	 * metaData.getSize must cover everything written below, because the buffer is 1 + getSize long
	 * and no bounds are checked while writing. Layout: a length-prefixed name, a zero byte, three
	 * length-prefixed strings (length 0 when null), three single-byte fields, reviewed state, GPS
	 * flag, two 4-byte coordinates, then fixed-width event-id and workflow fields.
	 */
	private void encodeAndSendMetaDataEdit(DAMetaData metaData) {
		int seq = getUpdatedSeqNo(DACameraSocketInterface.META_DATA_EDIT);
		int index = 0;
		byte[] data = new byte[1 + metaData.getSize()];

		String videoName = metaData.getVideoName();
		byte[] dataByte = videoName.getBytes();
		int len = dataByte.length;
		data[index++] = (byte) len;
		System.arraycopy(dataByte, 0, data, index, len);
		index += dataByte.length;

		// A single zero byte is always written right after the video name.
		data[index++] = 0;

		if (metaData.getEventDesc() != null) {
			dataByte = metaData.getEventDesc().getBytes();
			len = dataByte.length;
			data[index++] = (byte) len;
			System.arraycopy(dataByte, 0, data, index, len);
			index += len;
		} else {
			data[index++] = 0;
		}

		if (metaData.getIncident() != null) {
			dataByte = metaData.getIncident().getBytes();
			len = dataByte.length;
			data[index++] = (byte) len;
			System.arraycopy(dataByte, 0, data, index, len);
			index += len;
		} else {
			data[index++] = 0;
		}

		if (metaData.getReferenceNo() != null) {
			dataByte = metaData.getReferenceNo().getBytes();
			len = dataByte.length;
			data[index++] = (byte) len;
			System.arraycopy(dataByte, 0, data, index, len);
			index += len;
		} else {
			data[index++] = 0;
		}

		if (metaData.getGender() != null) {
			// Only the first byte of the gender, age and ethnicity strings is sent, and each
			// defaults to 0 when null; an empty string would throw ArrayIndexOutOfBoundsException
			// here.
			byte genderByte = metaData.getGender().getBytes()[0];
			data[index++] = genderByte;
		} else {
			data[index++] = 0;
		}

		if (metaData.getAge() != null) {
			byte ageByte = metaData.getAge().getBytes()[0];
			data[index++] = ageByte;
		} else {
			data[index++] = 0;
		}

		if (metaData.getEthnicity() != null) {
			byte ethByte = metaData.getEthnicity().getBytes()[0];
			data[index++] = ethByte;
		} else {
			data[index++] = 0;
		}

		data[index++] = metaData.getReviewdState();
		data[index++] = metaData.getGpsInfoAvailable();

		int latitude = metaData.getLatitude();
		// Big-endian: latitude 0x01020304 is written as 01 02 03 04.
		data[index++] = (byte) ((latitude >> 24) & 0xFF);
		data[index++] = (byte) ((latitude >> 16) & 0xFF);
		data[index++] = (byte) ((latitude >> 8) & 0xFF);
		data[index++] = (byte) (latitude & 0xFF);

		int longitude = metaData.getLongitude();
		data[index++] = (byte) ((longitude >> 24) & 0xFF);
		data[index++] = (byte) ((longitude >> 16) & 0xFF);
		data[index++] = (byte) ((longitude >> 8) & 0xFF);
		data[index++] = (byte) (longitude & 0xFF);

		// The event id is copied at its char length into a freshly zeroed array, so a shorter id
		// leaves zero padding, and index moves by the full field width even when it is null.
		if (metaData.getEventId() != null) {
			System.arraycopy(metaData.getEventId().getBytes(), 0, data, index,
					metaData.getEventId().length());
		}
		index += DAConfigConsts.EVENT_ID_LEN_BYTES;
		// getWorkflowState must supply at least WORKFLOW_ID_LEN_BYTES bytes, which are copied as
		// they are.
		System.arraycopy(metaData.getWorkflowState(), 0, data, index,
				DAConfigConsts.WORKFLOW_ID_LEN_BYTES);
		index += DAConfigConsts.WORKFLOW_ID_LEN_BYTES;

		DATCPMsgCoder editMeta = new DATCPMsgCoder(
				DACameraSocketInterface.META_DATA_EDIT, DACameraSocketInterface.REQUEST,
				seq, data);
		editMeta.convertMsgToByteArray();
		byte[] buf = editMeta.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	/**
	 * Payload is [nameLen][name bytes]; the file name must not be null.
	 */
	private void encodeAndSendMarkInfoRequest(String videoFileName) {
		int index = 0;
		int seq = getUpdatedSeqNo(DACameraSocketInterface.MARK_LIST);
		byte[] data = new byte[1 + videoFileName.getBytes().length];

		byte[] videoNameByte = videoFileName.getBytes();
		data[index++] = (byte) videoNameByte.length;
		System.arraycopy(videoNameByte, 0, data, 1, videoNameByte.length);

		DATCPMsgCoder getMarkInfo = new DATCPMsgCoder(
				DACameraSocketInterface.MARK_LIST, DACameraSocketInterface.REQUEST,
				seq, data);
		getMarkInfo.convertMsgToByteArray();
		byte[] buf = getMarkInfo.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	/**
	 * Layout: a constant 1, [nameLen][name], mark source, time as 4 bytes, then title and notes,
	 * each with a 2-byte big-endian length. The buffer is sized for exactly these fields, and
	 * title and notes must not be null.
	 */
	private void encodeAndSendMarkEditRequest(DAMarkInfo markInfo) {
		int seq = getUpdatedSeqNo(DACameraSocketInterface.MARK_EDIT);
		int index = 0;

		String videoFileName = markInfo.getVideoName();
		byte[] videoNameByte = videoFileName.getBytes();
		byte[] data = new byte[2 + videoNameByte.length + 7
				+ markInfo.getTitle().getBytes().length + 2
				+ markInfo.getNotes().getBytes().length];

		data[index++] = 1;
		data[index++] = (byte) videoNameByte.length;
		System.arraycopy(videoNameByte, 0, data, 2, videoNameByte.length);
		index += videoNameByte.length;

		data[index++] = markInfo.getMarkSource();

		int timeInSec = markInfo.getTimeInSeconds();

		// Big-endian seconds: 90 is written as 00 00 00 5A.
		data[index++] = (byte) ((timeInSec >> 24) & 0xFF);
		data[index++] = (byte) ((timeInSec >> 16) & 0xFF);
		data[index++] = (byte) ((timeInSec >> 8) & 0xFF);
		data[index++] = (byte) (timeInSec & 0xFF);

		byte[] dataLenBytes = markInfo.getTitle().getBytes();
		try {
			// The title bytes are decoded as UTF-8 and encoded again with the platform default
			// charset, which is UTF-8 on Android; the length prefix is taken from the result.
			String str = new String(dataLenBytes, "UTF-8");
			dataLenBytes = str.getBytes();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int len = dataLenBytes.length;
		// Two-byte big-endian length, so a 300-byte title gets the prefix 0x01, 0x2C.
		data[index++] = (byte) ((dataLenBytes.length >> 8) & 0xFF);
		data[index++] = (byte) (dataLenBytes.length & 0xFF);
		System.arraycopy(dataLenBytes, 0, data, index, len);
		index += len;

		dataLenBytes = markInfo.getNotes().getBytes();
		try {
			String str = new String(dataLenBytes, "UTF-8");
			dataLenBytes = str.getBytes();
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		len = dataLenBytes.length;
		data[index++] = (byte) ((dataLenBytes.length >> 8) & 0xFF);
		data[index++] = (byte) (dataLenBytes.length & 0xFF);
		System.arraycopy(dataLenBytes, 0, data, index, len);
		index += len;

		// Copies exactly the index bytes written into a new array, so the coder gets a payload of
		// precisely the written length.
		byte[] newArray = new byte[index];
		System.arraycopy(data, 0, newArray, 0, index);
		DATCPMsgCoder editMark = new DATCPMsgCoder(
				DACameraSocketInterface.MARK_EDIT, DACameraSocketInterface.REQUEST,
				seq, newArray);
		editMark.convertMsgToByteArray();
		byte[] buf = editMark.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	private void encodeAndSendStartRecordRequest() throws IOException {
		int seq = getUpdatedSeqNo(DACameraSocketInterface.START_RECORD);
		byte[] data = new byte[1];
		data[0] = 0;

		DATCPMsgCoder encode = new DATCPMsgCoder(
				DACameraSocketInterface.START_RECORD, DACameraSocketInterface.REQUEST,
				seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	private void encodeAndSendStopRecordRequest() throws IOException {
		int seq = getUpdatedSeqNo(DACameraSocketInterface.STOP_RECORD);
		byte[] data = new byte[1];
		data[0] = 0;

		DATCPMsgCoder encode = new DATCPMsgCoder(
				DACameraSocketInterface.STOP_RECORD, DACameraSocketInterface.REQUEST,
				seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	/**
	 * Casting to byte keeps only the low 8 bits, so no mask is needed; latitude 0x0A0B0C0D is
	 * written as 0A 0B 0C 0D.
	 */
	private void encodeAndSendGpsInfo(int latitude, int longitude)
			throws IOException {
		int seq = getUpdatedSeqNo(DACameraSocketInterface.GPS_INFO);
		int index = 0;

		byte[] data = new byte[8];
		data[index++] = (byte) (latitude >> 24);
		data[index++] = (byte) (latitude >> 16);
		data[index++] = (byte) (latitude >> 8);
		data[index++] = (byte) (latitude);

		data[index++] = (byte) (longitude >> 24);
		data[index++] = (byte) (longitude >> 16);
		data[index++] = (byte) (longitude >> 8);
		data[index++] = (byte) (longitude);

		DATCPMsgCoder encode = new DATCPMsgCoder(DACameraSocketInterface.GPS_INFO,
				DACameraSocketInterface.REQUEST, seq, data);
		encode.convertMsgToByteArray();
		byte[] buf = encode.getBuffer();
		sendBytes(buf, 0, buf.length);
	}

	/**
	 * Broadcast receivers call this after NOTIFICATION_FROM_FVHD; it returns the latest clone and
	 * null before the first notification.
	 */
	public DATCPMsgCoder getNotifierObject() {
		return notifyObj;
	}

	/**
	 * Synchronized, so frames from the worker thread and from direct callers such as cleanup,
	 * onDestroy or encodeAndSendStopStream are written whole, one after another. Nothing is
	 * written while no listener is registered or the socket is unconnected, and a write error
	 * broadcasts SOCKET_WRITE_FAILED instead of throwing.
	 */
	private synchronized void sendBytes(byte[] byteArray, int pos, int len) {
		if (callBack != null) {
			if (len < 0)
				throw new IllegalArgumentException("Incorrect Length");
			if (pos < 0 || pos >= byteArray.length)
				throw new IndexOutOfBoundsException("Out of bounds: " + pos);

			if (socket != null && socket.isConnected()) {
				try {
					bos.write(byteArray);
					bos.flush();
				} catch (IOException e) {
					Intent intent = new Intent(DACameraSocketInterface.SOCKET_WRITE_FAILED);
					context.sendBroadcast(intent);
				}
			}
		}

	}

	/**
	 * The listener is cleared only when the id matches, so an activity being torn down cannot
	 * remove a listener that a newer activity has registered.
	 */
	public void deRegisterCallBack(String activityId) {
		if (callBack != null && callBack.getActivityId().equals(activityId)) {
			callBack = null;
		}

	}

	/**
	 * Increments the counter and wraps it to 0 once it has reached MSG_REQUEST_SEQ_ID_END, so
	 * after a reset the first request gets 1. The listener's info then keeps only the latest
	 * request, and a reply to an earlier request will no longer match.
	 */
	private int getUpdatedSeqNo(int commandId) {
		if (msgSequenceNo >= DACameraSocketInterface.MSG_REQUEST_SEQ_ID_END) {
			msgSequenceNo = 0;
		} else
			msgSequenceNo++;

		if (callBack != null) {
			callBack.setMsgSeq(msgSequenceNo);
			callBack.setCommandId(commandId);
		}

		return msgSequenceNo;
	}

	/**
	 * Nothing is delivered while no listener is registered; frames whose type is neither RESPONSE
	 * nor REQUEST are ignored.
	 */
	private void receivedMsgFromFVHD(DATCPMsgCoder response) {
		if (callBack != null && response != null) {

			if (response.getMsgType() == DACameraSocketInterface.RESPONSE) {
				Intent intent;
				// Stop-record responses are treated as notifications and broadcast whatever their
				// identifier, rather than matched against the pending request.
				if (response.getCommand() == DACameraSocketInterface.STOP_RECORD) {
					intent = new Intent(DACameraSocketInterface.NOTIFICATION_FROM_FVHD);
					try {
						notifyObj = (DATCPMsgCoder) response.clone();
						context.sendBroadcast(intent);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				} else
					// Received response
				if (response.getMsgIdentifier() != (byte) callBack.getMsgSeq()
							&& response.getMsgIdentifier() != -1) {
						Log.e("error:", "Response doesnt match with request");
						Log.e("error:", "Response command "+response.getCommand());
						Log.e("error:", "responseID" + response.getMsgIdentifier());
						Log.e("error:", "callBackID " + callBack.getMsgSeq());
						Log.e("error:", "callBackActivity " + callBack.getActivityId());
						Log.e("error:", "callBackActivity " + callBack.getActivityId());
						Log.e("error:", "callBack command " + callBack.getCommandId());

				} else if (callBack != null) {
					// Only a matched response reaches the listener, and it is delivered on the
					// main thread.
					runOnUiThread(response);
				}
			} else if (response.getMsgType() == DACameraSocketInterface.REQUEST) {
				// Requests that the camera starts itself are cloned into notifyObj before the
				// broadcast, so the frame held in notifyObj is a separate copy from the object
				// that was received.
				Intent intent = new Intent(DACameraSocketInterface.NOTIFICATION_FROM_FVHD);
				try {
					notifyObj = (DATCPMsgCoder) response.clone();
					context.sendBroadcast(intent);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
