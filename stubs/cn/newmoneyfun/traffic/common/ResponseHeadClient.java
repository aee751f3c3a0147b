package cn.newmoneyfun.traffic.common;

/**
 * Stand-in for the maker's traffic library (not served): the head of an answer.
 */
public class ResponseHeadClient {
    private int code;
    private String message;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
