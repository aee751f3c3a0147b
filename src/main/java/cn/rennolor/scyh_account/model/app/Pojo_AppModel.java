/*
 * A plain data holder for the app configuration that the account back end returns. Each field has
 * a matching getter and setter with no checks, and the trailing underscores are part of the
 * property names.
 */
package cn.rennolor.scyh_account.model.app;

/**
 * The app config from the account back end: status_ 1 stops the app, vip_support_ 0 lets every
 * VIP check pass, ad_display 0 hides ads; the *_version_ fields are the version codes of the
 * stores.
 */
public class Pojo_AppModel {
    /**
     * A field the JSON leaves out keeps the Java default, 0 for the ints. An absent vip_support_
     * or ad_display therefore reads as VIP checks passing and ads hidden.
     */
    private int status_;
    /**
     * This stays a raw JSON string here, so the SMS keys it carries have to be parsed from it in a
     * second step.
     */
    private String json_mob_;
    private int vip_support_;
    private int ad_display;
    /**
     * Version codes are kept as strings, so comparing one with the int version code of the package
     * needs a conversion first.
     */
    private String huawei_version_;
    private String mi_version_;
    private String vivo_version_;
    private String oppo_version_;
    private String samsung_version_;

    public int getStatus_() {
        return status_;
    }

    public void setStatus_(int status_) {
        this.status_ = status_;
    }

    public String getJson_mob_() {
        return json_mob_;
    }

    public void setJson_mob_(String json_mob_) {
        this.json_mob_ = json_mob_;
    }

    public int getVip_support_() {
        return vip_support_;
    }

    public void setVip_support_(int vip_support_) {
        this.vip_support_ = vip_support_;
    }

    public int getAd_display() {
        return ad_display;
    }

    public void setAd_display(int ad_display) {
        this.ad_display = ad_display;
    }

    public String getHuawei_version_() {
        return huawei_version_;
    }

    public void setHuawei_version_(String huawei_version_) {
        this.huawei_version_ = huawei_version_;
    }

    public String getMi_version_() {
        return mi_version_;
    }

    public void setMi_version_(String mi_version_) {
        this.mi_version_ = mi_version_;
    }

    public String getVivo_version_() {
        return vivo_version_;
    }

    public void setVivo_version_(String vivo_version_) {
        this.vivo_version_ = vivo_version_;
    }

    public String getOppo_version_() {
        return oppo_version_;
    }

    public void setOppo_version_(String oppo_version_) {
        this.oppo_version_ = oppo_version_;
    }

    public String getSamsung_version_() {
        return samsung_version_;
    }

    public void setSamsung_version_(String samsung_version_) {
        this.samsung_version_ = samsung_version_;
    }
}
