package cn.welnenia.medilinks.data.bean;

/**
 * Upload token of the image store.
 */
public class ImageToken {
    private String token;

    public String getToken() {
        return token;
    }
}
