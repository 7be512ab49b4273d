package cn.welnenia.medilinks.data.bean;

/**
 * Envelope of every backend answer: code "0" is success, msg explains a failure, result holds the
 * data.
 */
public class ResponseEntity<T> {
    private String code;
    private String msg;
    private T result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
