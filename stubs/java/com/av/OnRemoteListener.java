// Stand-in for the com.av video meeting SDK's media listener, which is not served (see client.java).
package com.av;

public interface OnRemoteListener {
    void OnRemotePaint(int nFromID, int roomnumber, boolean bH264, byte[] caDataBuffer, int nBufferLen, boolean bKeyFrame);

    void OnRemotePlay(int nFromID, int roomnumber, boolean bsnap, byte[] stream, int length, short ncomplex, int ntime);
}
