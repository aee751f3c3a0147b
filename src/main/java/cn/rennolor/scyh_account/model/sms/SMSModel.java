package cn.rennolor.scyh_account.model.sms;

/**
 * The SMS sign-in keys that the app config carries as JSON (json_mob_).
 */
public class SMSModel {
    private String app_key_;
    private String app_secret_;

    public String getApp_key_() {
        return app_key_;
    }

    public void setApp_key_(String app_key_) {
        this.app_key_ = app_key_;
    }

    public String getApp_secret_() {
        return app_secret_;
    }

    public void setApp_secret_(String app_secret_) {
        this.app_secret_ = app_secret_;
    }
}
