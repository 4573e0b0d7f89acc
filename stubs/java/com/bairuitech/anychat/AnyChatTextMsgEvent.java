// Stand-in for AnyChat's text message listener (com.bairuitech.anychat), which is not served (see
// AnyChatCoreSDK).
package com.bairuitech.anychat;

public interface AnyChatTextMsgEvent {
    void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message);
}
