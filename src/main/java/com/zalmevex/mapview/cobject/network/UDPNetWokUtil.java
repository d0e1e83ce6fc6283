/*
 * Keeps a native UDP helper and its receive listener as two int handles. The constructor gets both
 * handles from native code and starts a background thread that runs the native loop on the helper
 * handle. sendKeyToService converts the key text and the IP address to GBK bytes and passes them
 * to native sendMessage with message type 1. finalize releases both handles together.
 */
package com.zalmevex.mapview.cobject.network;

import com.zalmevex.mapview.cobject.MapCObject;

/**
 * 使用虚拟UDP协议对数据进行传输，该对象是内部对象。
 */
public class UDPNetWokUtil extends MapCObject {
	/**
	 * 请求验证KEY
	 */
	private static final int MESSAGE_TYPE_KEY = 1;
	/**
	 * native 对象指针
	 */
	private int udpUtilPtr;
	/**
	 * reserved
	 */
	private int receiveListenerPtr;

	private void receiveData(int type,byte[] data,int address,int port){
		
	}
	/**
	 * 启动UDP服务发送信息
	 * @param keyPlainText
	 * @param ip
	 * @param port
	 */
	public void sendKeyToService(String keyPlainText,String ip,int port){
		try {
			// A null argument or an unsupported charset is caught below and only printed, so in
			// that case nothing is sent.
			byte[] data = keyPlainText.getBytes("GBK");
			byte[] ipb = ip.getBytes("GBK");
			// 以0结尾的字符串传给native
			byte[] ipBytes = new byte[ipb.length+1];
			// Only ipb.length bytes are copied, so the extra last slot keeps Java's default 0 and
			// acts as the terminator.
			System.arraycopy(ipb, 0, ipBytes, 0, ipb.length);
			// The boolean result of the native send is discarded.
			sendMessage(udpUtilPtr,MESSAGE_TYPE_KEY, data,ipBytes,port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public UDPNetWokUtil() {
		// The native call returns the util pointer at index 0 and the listener pointer at index 1.
		int[] ptrs = createUDPUtilAndReceiveListener();
		udpUtilPtr = ptrs[0];
		receiveListenerPtr = ptrs[1];
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop runs on its own thread so the constructor can return. It uses the
				// handle already assigned above.
				asyncLoop(udpUtilPtr);
			}
		}).start();
	}

	@Override
	protected void finalize() throws Throwable {
		// Both handles are released in one native call.
		deleteUDPUtilAndReceiveListener(udpUtilPtr, receiveListenerPtr);
		super.finalize();
	}

	private native int[] createUDPUtilAndReceiveListener();

	private native void deleteUDPUtilAndReceiveListener(int udpUtilPtr,
			int receiveListenerPtr);

	private native boolean sendMessage(int udpUtilPtr, int type,
			byte[] message, byte[] ipAddress, int port);

	private native void asyncLoop(int udpUtilPtr);
}
