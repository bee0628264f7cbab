/* Stand-in for the Tencent WeChat open SDK (not available): the "send a message to a chat or to
 * the moments" request. */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        /** To a chat. */
        public static final int WXSceneSession = 0;
        /** To the moments. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        @Override
        public int getType() {
            return COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public boolean checkArgs() {
            return message != null && message.checkArgs();
        }
    }
}
