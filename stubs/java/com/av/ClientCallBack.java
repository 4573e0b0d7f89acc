// Stand-in for the com.av video meeting SDK's callback base class, which is not served: both
// listeners with empty defaults, so a caller overrides only what it needs.
package com.av;

public class ClientCallBack implements OnEventNotifyListener, OnRemoteListener {
    public void OnNotifyOneInfo(int infotype, byte[] ret) {
    }

    public void OnAssignShow(char bAssign) {
    }

    public void OnMemberExitRoom(int membernumber, int roombase, boolean bAudio) {
    }

    public void OnMemberEntryRoom(int roomnumber, int membernumber, boolean bVideo, int memberstate, int nodemember) {
    }

    public void OnListMembers(int[] listinfo) {
    }

    public void OnRecvMessage(byte[] Message, byte[] FromID, int ID) {
    }

    public void OnRecvOnLine(int roomnumber, char[] roomname, boolean bStart, byte[] caMessage, short nLen) {
    }

    public void OnDisconnect() {
    }

    public void OnConnectFail() {
    }

    public void OnRemotePaint(int nFromID, int roomnumber, boolean bH264, byte[] caDataBuffer, int nBufferLen, boolean bKeyFrame) {
    }

    public void OnRemotePlay(int nFromID, int roomnumber, boolean bsnap, byte[] stream, int length, short ncomplex, int ntime) {
    }
}
