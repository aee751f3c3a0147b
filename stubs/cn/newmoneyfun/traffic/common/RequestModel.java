package cn.newmoneyfun.traffic.common;

/**
 * Stand-in for the maker's traffic library (not served): a request to the account back end, its
 * head (api id, time stamp) and its body.
 */
public class RequestModel {
    public static class Head {
        private String api_id;
        private long ts;

        public Head(String api_id, long ts) {
            this.api_id = api_id;
            this.ts = ts;
        }

        public String getApi_id() {
            return api_id;
        }

        public long getTs() {
            return ts;
        }
    }

    private final Head head;
    private final String body;

    public RequestModel(Head head, String body) {
        this.head = head;
        this.body = body;
    }

    public Head getHead() {
        return head;
    }

    public String getBody() {
        return body;
    }
}
