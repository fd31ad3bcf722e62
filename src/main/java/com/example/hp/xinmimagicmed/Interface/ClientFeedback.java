package com.example.hp.xinmimagicmed.Interface;

import com.alibaba.fastjson.JSONObject;

/**
 * HttpMethod的服务器应答回调（在OkHttp线程中调用）
 */
public interface ClientFeedback {
    /** 服务器返回的JSON */
    void ClientReturnMap(JSONObject msg);

    /** 出错信息：FEEDBACK_MESSAGE_NET_ERROR / FEEDBACK_MESSAGE_SEND_FAIL / FEEDBACK_MESSAGE_FEEDBACK_ERROE */
    void ClientReturnMsg(String msg);
}
