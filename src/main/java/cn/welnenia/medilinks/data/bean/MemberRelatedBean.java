package cn.welnenia.medilinks.data.bean;

/**
 * Small results of the member requests.
 */
public class MemberRelatedBean {

    /**
     * The code sent to the phone, returned so that the app can check what the user types.
     */
    public static class VerificationCode {
        private String vcode;

        public String getVcode() {
            return vcode;
        }
    }
}
