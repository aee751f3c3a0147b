package cn.rennolor.scyh_account.model.vip;

import java.util.Map;

/**
 * The VIP state of an account: vip is 1 for a VIP, limit the expiry date (yyyy-MM-dd HH:mm:ss);
 * a counted VIP (caculate) has a number of uses left per product id.
 */
public class VipResponseModel {
    private int vip;
    private String limit;
    private boolean caculate;
    private Map<Integer, VipLimitsModel> products;

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public boolean isCaculate() {
        return caculate;
    }

    public void setCaculate(boolean caculate) {
        this.caculate = caculate;
    }

    public Map<Integer, VipLimitsModel> getProducts() {
        return products;
    }

    public void setProducts(Map<Integer, VipLimitsModel> products) {
        this.products = products;
    }
}
