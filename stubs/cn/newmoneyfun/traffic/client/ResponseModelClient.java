package cn.newmoneyfun.traffic.client;

import cn.newmoneyfun.traffic.common.ResponseHeadClient;

/**
 * Stand-in for the maker's traffic library (not served): an answer, its head and its body.
 */
public class ResponseModelClient {
    private ResponseHeadClient head;
    private String body;

    public ResponseHeadClient getHead() {
        return head;
    }

    public void setHead(ResponseHeadClient head) {
        this.head = head;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
