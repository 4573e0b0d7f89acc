// Stand-in for the com.av video meeting SDK's event listener, which is not served (see client.java).
package com.av;

public interface OnEventNotifyListener {
    void OnNotifyOneInfo(int infotype, byte[] ret);

    void OnAssignShow(char bAssign);

    void OnMemberExitRoom(int membernumber, int roombase, boolean bAudio);

    /** roomnumber first: a client learns here that it (or another member) is in the room. */
    void OnMemberEntryRoom(int roomnumber, int membernumber, boolean bVideo, int memberstate, int nodemember);

    void OnListMembers(int[] listinfo);

    void OnRecvMessage(byte[] Message, byte[] FromID, int ID);

    void OnRecvOnLine(int roomnumber, char[] roomname, boolean bStart, byte[] caMessage, short nLen);

    void OnDisconnect();

    void OnConnectFail();
}
