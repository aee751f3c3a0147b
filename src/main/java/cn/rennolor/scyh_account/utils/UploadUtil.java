package cn.rennolor.scyh_account.utils;

public class UploadUtil {
    /**
     * Told how an upload of a file to the account back end ended.
     */
    public interface OnUploadProcessListener {
        void onUploadDone(int responseCode, String message);
    }
}
