// Stand-in for the vendor's IMN push-notification client library: the callback interface the
// IMN_API calls with server replies (nType 5 = token-query ack, 51 = subscribe ack, 53 = unsubscribe ack).
package com.imn;

public interface IMNmsg {
	int onIMNMsgCallback(int nType, byte[] pBuf, int nLen, int pUserData);
}
