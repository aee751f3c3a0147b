package cn.rennolor.scyh_account.net;

import android.content.Context;

import cn.rennolor.scyh_account.model.app.AppOperationModel;
import cn.rennolor.scyh_account.model.app.Pojo_AppModel;
import cn.rennolor.scyh_account.model.vip.VipResponseModel;
import cn.rennolor.scyh_account.utils.UploadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the client of the maker's account and billing back end, which can't be had here.
 * It answers in place of the back end: the app config keeps the app usable and leaves VIP checking
 * on (vip_support_ 1, ads shown); every account is unpaid (vip 0, no VIP list, a use is never
 * refunded) unless a test's own call records a purchase; uploads have no service to go to.
 */
public class NetTrafficImpl {
    private static VipResponseModel purchase;

    /**
     * For tests only: the VIP state that the billing service answers from now on (null: unpaid).
     */
    public static void setPurchaseForTest(VipResponseModel vip) {
        purchase = vip;
    }

    public interface ITrafficCallback<T> {
        void onSuccess(T data);

        void onFailure(String msg);
    }

    public NetTrafficImpl() {
    }

    public NetTrafficImpl(Context context) {
    }

    public void app(ITrafficCallback<Pojo_AppModel> callback, String appId, Context context) {
        Pojo_AppModel app = new Pojo_AppModel();
        app.setVip_support_(1);
        app.setAd_display(1);
        callback.onSuccess(app);
    }

    public void getOperation(ITrafficCallback<AppOperationModel> callback, String appId) {
        callback.onSuccess(new AppOperationModel());
    }

    public void setAppInfo(ITrafficCallback<String> callback, String manufacturer, String marketName,
                           String appName, String versionCode, String versionText, String packageName) {
        callback.onSuccess(packageName);
    }

    public void vipCheck(ITrafficCallback<VipResponseModel> callback, String accountId, String appId) {
        callback.onSuccess(purchase != null ? purchase : new VipResponseModel());
    }

    public void getVipList(ITrafficCallback<List<VipResponseModel>> callback, String accountId, String appId) {
        callback.onSuccess(new ArrayList<>());
    }

    public void vipRefresh(ITrafficCallback<Boolean> callback, String accountId, String appId,
                           int productDetailId, String title, int useCount) {
        callback.onSuccess(false);
    }

    public void advReport(ITrafficCallback<Boolean> callback, String appId, String advType,
                          int position, int viewCount) {
        callback.onSuccess(true);
    }

    public void upLoad(UploadUtil.OnUploadProcessListener listener, String filepath) {
        listener.onUploadDone(-1, "no upload service here");
    }
}
