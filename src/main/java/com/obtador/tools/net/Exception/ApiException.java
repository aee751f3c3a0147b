package com.obtador.tools.net.Exception;

/**
 * A failed request, with the kind of failure that CustomException gives it.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
