/*
 * Runs an account library as a single shared instance. initLib creates the instance, starts
 * fetches for app configuration and operation data, and may report device and version details;
 * every other call then goes through getInstance. App, operation, VIP and login-account data are
 * each kept in a field and mirrored in LibSpCache, so getters read memory first and fall back to
 * the cache, while save methods write both. VIP checks ask the server when the device is
 * connected; offline, or when the request fails, they decide from cached VIP data and locally
 * counted uses, and they show a purchase popup when access is denied. The agreement, login, user
 * center and pay screens use fixed request codes, and the host activity must pass each result back
 * through the matching on*Callback method.
 */
package cn.rennolor.scyh_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.rennolor.scyh_account.model.account.AccountModel;
import cn.rennolor.scyh_account.model.app.AppOperationModel;
import cn.rennolor.scyh_account.model.app.Pojo_AppModel;
import cn.rennolor.scyh_account.model.sms.SMSModel;
import cn.rennolor.scyh_account.model.vip.VipLimitsModel;
import cn.rennolor.scyh_account.model.vip.VipResponseModel;
import cn.rennolor.scyh_account.net.NetExecutorService;
import cn.rennolor.scyh_account.net.NetTrafficImpl;
import cn.rennolor.scyh_account.ui.LibAccept;
import cn.rennolor.scyh_account.ui.LibAutoLogin;
import cn.rennolor.scyh_account.ui.LibPay;
import cn.rennolor.scyh_account.ui.LibUserCenterMain;
import cn.rennolor.scyh_account.utils.LibSpCache;
import cn.rennolor.scyh_account.utils.LibUtils;
import cn.rennolor.scyh_account.utils.SystemUtil;
import cn.rennolor.scyh_account.utils.TimeUtils;
import cn.rennolor.scyh_account.utils.UploadUtil;
import cn.rennolor.scyh_account.utils.VipCheckPpView;
import cn.newmoneyfun.security.URLUtil;
import cn.newmoneyfun.traffic.client.NetTrafficClient4Android;
import cn.newmoneyfun.traffic.client.ResponseModelClient;
import cn.newmoneyfun.traffic.common.PsMap;
import cn.newmoneyfun.traffic.common.RequestModel;
import cn.newmoneyfun.traffic.common.ResponseHeadClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mob.MobSDK;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public class ScyhAccountLib {
    private static final String TAG = "ScyhAccountLib";
    /**
     * In-memory copy of the app configuration. It stays null until saveApp or getApp fills it. The
     * VIP checks read this field directly, so their vip_support_ shortcut only applies once it has
     * been filled.
     */
    private Pojo_AppModel app;
    private AppOperationModel appOperationModel;
    /**
     * VIP status last saved or loaded; getVip fills it lazily from LibSpCache.
     */
    private VipResponseModel vip;
    /**
     * Logged-in account. It is set by saveLoginAccount or setLoingAccount, or parsed lazily from
     * its stored JSON by getLoingAccount.
     */
    private AccountModel loingAccount;
    private List<VipResponseModel> vipResponseModels;
    private final String appId;
    private final Context context;
    /**
     * Id of the logged-in account. The network VIP checks pass this field as it stands, so it is
     * still null there unless getLoginAccountId, isLogin or saveLoginAccount has run first.
     */
    private String login_account_id;
    /**
     * The shared instance. Each initLib call replaces it, and getInstance refuses to return it
     * while it is null.
     */
    protected static ScyhAccountLib instance;

    /**
     * SMS settings parsed from the app configuration's json_mob_ text when that configuration is
     * fetched; null until then.
     */
    private SMSModel smsConfig;
    public SMSModel getSmsConfig(){
        return smsConfig;
    }

    /**
     * Also called by the app-config fetch, whenever its json_mob_ text parses to a non-null model.
     */
    public void setSmsConfig(SMSModel modelClient) {
        smsConfig = modelClient;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Private, so instances only come from initLib. The context is kept for the life of the
     * instance and used for resources, package info and every LibSpCache access.
     */
    private ScyhAccountLib(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Fetches operation data for appId and stores it through saveOperation. Failures are only
     * logged, so any earlier cached operation data stays in place.
     */
    private void getOperationFromServer(){
        try {
            new NetTrafficImpl().getOperation(new NetTrafficImpl.ITrafficCallback<AppOperationModel>() {
                @Override
                public void onSuccess(AppOperationModel data) {
                    saveOperation(data);
                }

                @Override
                public void onFailure(String msg) {
                    Log.e(TAG, "onFailure: " + msg);
                }
            },appId);
        }catch (Exception e){
            Log.e(TAG, "onCreate: ",e);
        }
    }

    /**
     * Sends the manufacturer, market name, app label, version code, version name and package name
     * to the server, and only logs the reply. initLib calls it only when isReportVision returns
     * true.
     */
    private void setAppInfoToServer(){
        try {
            Log.e(TAG, "setAppInfoToServer!"+context.getString(R.string.app_name));
            new NetTrafficImpl().setAppInfo(new NetTrafficImpl.ITrafficCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    Log.e(TAG, "onSuccess: " + data);
                }

                @Override
                public void onFailure(String msg) {
                    Log.e(TAG, "onFailure: " + msg);

                }
            },SystemUtil.getDeviceMANUFACTURER(),SystemUtil.getMarketName(),context.getString(R.string.app_name)
                    , String.valueOf(getAppVersionCode()) ,getAppVersionText()
                    ,context.getPackageName());
        }catch (Exception e){
            Log.e(TAG, "onCreate: ",e);
        }
    }

    /**
     * Reads the installed package's version code. API 28 and above use the long
     * getLongVersionCode; older releases use the int versionCode field. Returns 0 if the package
     * lookup fails.
     */
    public long getAppVersionCode(){
        long appVersionCode = 0L;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                appVersionCode = packageInfo.getLongVersionCode();
            else
                appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersionCode: ",e);
        }
        return appVersionCode;
    }

    /**
     * Returns the installed version name, or an empty string if the package lookup fails.
     */
    public String getAppVersionText(){
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersionCode: ",e);
        }
        return versionName;
    }

    /**
     * Fetches the app configuration for appId. On success, a status of 1 throws a RuntimeException
     * from the callback before anything is saved. Otherwise the data is saved. If its json_mob_
     * text parses to an SMSModel, that model becomes the SMS config, and MobSDK is initialised
     * when both key and secret are non-empty. Parse errors in that step are swallowed, so the
     * saved configuration still stands. On failure the message is shown as a toast.
     */
    private void getAppFromServer(final Context context){
        try {
        new NetTrafficImpl().app(new NetTrafficImpl.ITrafficCallback<Pojo_AppModel>() {
            @Override
            public void onSuccess(Pojo_AppModel data) {
                if (data.getStatus_() == 1){
                    throw new RuntimeException("App出错,暂不能使用,请稍候再试");
                }

                saveApp(data);
                if (!TextUtils.isEmpty(data.getJson_mob_())) {
                    try {
                        SMSModel modelClient = JSON.parseObject(data.getJson_mob_(), SMSModel.class);
                        if (modelClient != null) {
                            ScyhAccountLib.getInstance().setSmsConfig(modelClient);
                            if (!TextUtils.isEmpty(modelClient.getApp_key_()) && !TextUtils.isEmpty(modelClient.getApp_secret_()))
                                MobSDK.init(ScyhAccountLib.this.context, modelClient.getApp_key_(), modelClient.getApp_secret_());
                        }
                    }catch (Exception ignored){
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                LibUtils.toast(ScyhAccountLib.this.context, msg);
            }
        },appId,context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Set only by the four-argument initLib; while it is true, isShowAd returns true at once.
     */
    private static boolean isDebug;
    private static String mainActivityFullName;
    /**
     * The instance must exist before the fetches start, because their callbacks reach it through
     * getInstance. isReportVision reads getApp, which falls back to the LibSpCache copy if the
     * fetch has not stored a fresh one yet. If that yields null, nothing is reported.
     */
    public static synchronized void initLib(Context context, String appId){
        ScyhAccountLib.instance = new ScyhAccountLib(context,appId);
        ScyhAccountLib.instance.getAppFromServer(context);
        ScyhAccountLib.instance.getOperationFromServer();
        if (ScyhAccountLib.instance.isReportVision())ScyhAccountLib.instance.setAppInfoToServer();
    }
    /**
     * Stores the debug flag and main activity name in static fields before delegating. Later
     * two-argument initLib calls leave them untouched.
     */
    public static synchronized void initLib(Context context, String appId,boolean _isDebug,String _mainActivityFullName){
        isDebug = _isDebug;
        mainActivityFullName = _mainActivityFullName;
        initLib(context,appId);
    }
    /**
     * Throws instead of returning null, so callers fail fast when initLib has not run. The appId
     * check rejects an instance built with a null appId.
     */
    public static synchronized ScyhAccountLib getInstance() {
        if (ScyhAccountLib.instance == null)
            throw new RuntimeException("The module scyh_account is not initialized");
        if (ScyhAccountLib.instance.appId == null)
            throw new RuntimeException("The appId is null,need init again");
        return ScyhAccountLib.instance;
    }
    /**
     * Sets the field and persists it to LibSpCache; from then on getApp prefers the field over the
     * cache.
     */
    public void saveApp(Pojo_AppModel app) {
        this.app =app;
        LibSpCache.getInstance(context).saveApp(app);
    }
    public Pojo_AppModel getApp() {
        if (this.app != null) return this.app;
        this.app = LibSpCache.getInstance(context).getApp();
        return this.app;
    }

    public void saveOperation(AppOperationModel operationModel) {
        this.appOperationModel =operationModel;
        LibSpCache.getInstance(context).saveOperation(operationModel);
    }
    public AppOperationModel getOperation() {
        if (this.appOperationModel != null) return this.appOperationModel;
        this.appOperationModel = LibSpCache.getInstance(context).getOperation();
        return this.appOperationModel;
    }

    /**
     * A null argument clears the field but leaves the cache untouched. The next getVip therefore
     * reloads the previously persisted VIP data.
     */
    public void saveVip(VipResponseModel vip) {
        this.vip =vip;
        if (this.vip != null)
            LibSpCache.getInstance(context).saveVip(vip);
    }
    public VipResponseModel getVip() {
        if (this.vip != null) return this.vip;
        this.vip = LibSpCache.getInstance(context).getVip();
        return this.vip;
    }
    /**
     * Fills the id lazily from the logged-in account when it is empty. Returns null if no account
     * is found, and an empty string if an exception is raised.
     */
    public String getLoginAccountId() {
        try {
            if (TextUtils.isEmpty(login_account_id)) {
                AccountModel accountModel = getLoingAccount();
                if (accountModel != null)
                    login_account_id = accountModel.getId();
            }
            return login_account_id;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Keeps the account and its id in memory. It persists the account as fastjson JSON, which
     * getLoingAccount later parses back, and stores the id separately.
     */
    public void saveLoginAccount(AccountModel account) {
        this.loingAccount =account;
        login_account_id = loingAccount.getId();
        LibSpCache.getInstance(context).putLoginAccount(JSON.toJSONString(this.loingAccount));
        LibSpCache.getInstance(context).setLoginAccountId(account.getId());
    }

    /**
     * Returns the in-memory account, or else parses the stored JSON. An empty stored string leaves
     * null; a parse error is logged and yields null.
     */
    public AccountModel getLoingAccount() {
        try {
            if (this.loingAccount != null) return this.loingAccount;
            String strLoginModel = LibSpCache.getInstance(context).getLoginAccount();
            if (!TextUtils.isEmpty(strLoginModel))
                this.loingAccount = JSON.parseObject(strLoginModel, AccountModel.class);
            return this.loingAccount;
        }catch (Exception e){
            Log.e(TAG, "getLoingAccount: ", e);
        }
        return null;
    }
    /**
     * Updates one field of the in-memory account by reflection. Every field declared directly on
     * the account's runtime class whose name equals key is made accessible and set to value. The
     * whole account is persisted again through saveLoginAccount only when some field was set. An
     * empty key, or no account in memory, does nothing; this method does not load the cached copy.
     */
    public void refreshAccount(String key, Object value) {
        if (TextUtils.isEmpty(key)) return;
        if (this.loingAccount != null) {
            boolean isRefresh = false;
            Field[] fields = this.loingAccount.getClass().getDeclaredFields();
            if (fields.length > 0) {
                for (Field field : fields) {
                    field.setAccessible(true);
                    String filedName = field.getName();
                    if (filedName.equals(key)){
                        try {
                            field.set(this.loingAccount, value);
                            isRefresh = true;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (isRefresh)
                saveLoginAccount(this.loingAccount);
        }
    }


    /**
     * Warms the in-memory account and VIP fields from LibSpCache, so later checks have them
     * without a network call.
     */
    public void offlineLogin(){
        getLoingAccount();
        getVip();
    }

    /**
     * Both callbacks are empty, so this method reacts to neither outcome itself.
     * REQUEST_CODE_LOGIN is the code that onLoginCallback later matches.
     */
    public void login(Activity activity) {
        new LibAutoLogin().login(activity, new LibAutoLogin.AutoLoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String msg) {

            }
        },REQUEST_CODE_LOGIN);

    }

    /**
     * Reads only the stored agreement flag; agree starts the screen that collects it.
     */
    public boolean checkAgree(Activity activity) {
        return LibSpCache.getInstance(activity).isAcceptAgreement();
    }

    /**
     * The result arrives in the activity's onActivityResult and should be passed to
     * onAcceptCallback.
     */
    public void agree(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LibAccept.class),REQUEST_CODE_ACCEPT_AGREEMTN);
    }

    /**
     * Requires both a loaded account and a non-empty id. As a side effect it fills
     * login_account_id.
     */
    public boolean isLogin() {
        if (getLoingAccount() == null || getLoginAccountId() == null || getLoginAccountId().isEmpty()) return false;
        else return true;
    }
    /**使用用户中心的接入方式*/
    public void userCenter(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LibUserCenterMain.class),REQUEST_CODE_GOTO_USERCENTER);
    }
    /**
     * 使用支付功能的接入方式
     * */
    public void pay(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LibPay.class),REQUEST_CODE_GOTO_PAY);
    }
    /**
     * 开通会员：已登录时打开用户中心
     * */
    private void toOpenVip(Activity activity){
        // Returns without any feedback when nobody is logged in.
        if (getLoingAccount() == null || getLoginAccountId() == null || getLoginAccountId().isEmpty()) return;
        // Started without a request code, so this path never reaches onUserCenterCallback.
        activity.startActivity(new Intent(activity, LibUserCenterMain.class));
    }

    public void upLoadFile(UploadUtil.OnUploadProcessListener listener,String filepath){
        new NetTrafficImpl().upLoad(listener,filepath);
    }

    /**
     * Checks VIP access for one product. Online, a reply with vip 1 and isCaculate passes when
     * that product's remaining count is above zero. When the request fails or there is no
     * connection, a vip_support_ of 0 in the in-memory config passes outright. Otherwise the
     * cached VIP data needs vip 1, isCaculate, and an entry for the product whose left count
     * exceeds the local uses. For example, left 5 with 3 local uses passes, while left 5 with 5
     * local uses shows the popup. Every denial shows the popup instead of calling back.
     */
    public void vipCheck(IVipCheckCallback iVipCheckCallback,Activity activity,int product_detail_id){
        if (LibUtils.isConnected(activity)) {
            new NetTrafficImpl(activity).vipCheck(new NetTrafficImpl.ITrafficCallback<VipResponseModel>() {
                @Override
                public void onSuccess(VipResponseModel data) {
                    // isCaculate must also be true; a vip of 1 alone does not pass the per-product
                    // check.
                    if (data.getVip() == 1 && data.isCaculate()){
                        VipLimitsModel vipLimitsModel = data.getProducts().get(product_detail_id);
                        if (vipLimitsModel.getLeft() > 0) iVipCheckCallback.onValidVip();
                        else showVioGuidScreen(activity);
                    }else {
                        showVioGuidScreen(activity);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    if (app != null){
                        if (app.getVip_support_() == 0){
                            iVipCheckCallback.onValidVip();
                            return;
                        }
                    }
                    VipResponseModel vipResponseModel = getVip();
                    if (vipResponseModel != null && vipResponseModel.getVip() == 1 && vipResponseModel.isCaculate()){
                        VipLimitsModel vipLimitsModel = vipResponseModel.getProducts().get(product_detail_id);
                        if (vipLimitsModel != null){
                            // Uses counted locally by vipRefresh are cleared only when the server
                            // confirms a refresh. They cover uses that the cached server count has
                            // not seen yet.
                            int localLeft = LibSpCache.getInstance(context).getLocalUse(product_detail_id);
                            if (vipLimitsModel.getLeft() > localLeft) iVipCheckCallback.onValidVip();
                            else showVioGuidScreen(activity);
                        }else showVioGuidScreen(activity);
                    }else {
                        showVioGuidScreen(activity);
                    }
                }
            },login_account_id,appId);
        }else {
            if (app != null){
                if (app.getVip_support_() == 0){
                    iVipCheckCallback.onValidVip();
                    return;
                }
            }
            VipResponseModel vipResponseModel = getVip();
            if (vipResponseModel != null && vipResponseModel.getVip() == 1 && vipResponseModel.isCaculate()){
                VipLimitsModel vipLimitsModel = vipResponseModel.getProducts().get(product_detail_id);
                if (vipLimitsModel != null){
                    int localLeft = LibSpCache.getInstance(context).getLocalUse(product_detail_id);
                    if (vipLimitsModel.getLeft() > localLeft) iVipCheckCallback.onValidVip();
                    else showVioGuidScreen(activity);
                }else showVioGuidScreen(activity);
            }else {
                showVioGuidScreen(activity);
            }
        }
    }

    /**
     * Membership check without an activity. Online it follows only the server's vip flag. The
     * failure and offline paths accept a vip_support_ of 0, or cached VIP data whose limit date is
     * still in the future. onNotVip has an empty default, so callers that do not override it get
     * no signal on denial.
     */
    public void vipCheck(IVipCheckCallback iVipCheckCallback) {
        if (LibUtils.isConnected(context)) {
            new NetTrafficImpl(context).vipCheck(new NetTrafficImpl.ITrafficCallback<VipResponseModel>() {
                @Override
                public void onSuccess(VipResponseModel data) {
                    // Unlike the fallback paths, no expiry date is checked here; the server's flag
                    // is taken as it is.
                    if (data.getVip() == 1)
                        iVipCheckCallback.onValidVip();
                    else
                        iVipCheckCallback.onNotVip();
                }
                @Override
                public void onFailure(String msg) {

                    if (app != null){
                        if (app.getVip_support_() == 0){
                            iVipCheckCallback.onValidVip();
                            return;
                        }
                    }
                    VipResponseModel vipResponseModel = getVip();
                    if (validVipByDay(vipResponseModel))
                        iVipCheckCallback.onValidVip();
                    else
                        iVipCheckCallback.onNotVip();

                }
            },login_account_id,appId);
        }else {
            if (app != null){
                if (app.getVip_support_() == 0){
                    iVipCheckCallback.onValidVip();
                    return;
                }
            }
            VipResponseModel vipResponseModel = getVip();
            if (validVipByDay(vipResponseModel))
                iVipCheckCallback.onValidVip();
            else
                iVipCheckCallback.onNotVip();
        }
    }

    /**
     * True only for vip 1 with a non-empty limit that TimeUtils parses to a date later than now. A
     * limit that does not parse yields false.
     */
    private boolean validVipByDay(VipResponseModel vipResponseModel){
        if (vipResponseModel != null && vipResponseModel.getVip() == 1 && !TextUtils.isEmpty(vipResponseModel.getLimit())) {
            Date expire = TimeUtils.getDateFromString(vipResponseModel.getLimit());
            return expire != null && expire.after(new Date());
        }
        return false;
    }
    /**
     * Makes the same decision as the one-argument check, but a denial shows the purchase popup on
     * the given activity instead of calling onNotVip.
     */
    public void vipCheck(IVipCheckCallback iVipCheckCallback, Activity activity) {
        if (LibUtils.isConnected(activity)) {
            new NetTrafficImpl(activity).vipCheck(new NetTrafficImpl.ITrafficCallback<VipResponseModel>() {
                @Override
                public void onSuccess(VipResponseModel data) {
                    if (data.getVip() == 1)
                        iVipCheckCallback.onValidVip();
                    else {
                        showVioGuidScreen(activity);
                    }
                }
                @Override
                public void onFailure(String msg) {
                    if (app != null) {
                        if (app.getVip_support_() == 0) {
                            iVipCheckCallback.onValidVip();
                            return;
                        }
                    }
                    VipResponseModel vipResponseModel = getVip();
                    if (validVipByDay(vipResponseModel))
                        iVipCheckCallback.onValidVip();
                    else
                        showVioGuidScreen(activity);
                }
            },login_account_id,appId);
        }else {
            if (app != null){
                if (app.getVip_support_() == 0){
                    iVipCheckCallback.onValidVip();
                    return;
                }
            }
            VipResponseModel vipResponseModel = getVip();
            if (validVipByDay(vipResponseModel))
                iVipCheckCallback.onValidVip();
            else
                showVioGuidScreen(activity);
        }
    }
    @Deprecated
    private void initVipList(){
        new NetTrafficImpl(context).getVipList(new NetTrafficImpl.ITrafficCallback<List<VipResponseModel>>() {
            @Override
            public void onSuccess(List<VipResponseModel> data) {
                saveVipList(data);
            }

            @Override
            public void onFailure(String msg) {

            }
        },login_account_id,appId);
    }
    /**
     * Builds and shows the VIP guide popup with the library's check message. Only a click on
     * btn_pay_vip does anything, and it leads to toOpenVip.
     */
    public void showVioGuidScreen(Activity activity){
        VipCheckPpView mCustomPopView = new VipCheckPpView(activity, v -> {
            int i = v.getId();
            if (i == R.id.btn_pay_vip) {
                toOpenVip(activity);
            }
        }, activity.getString(R.string.lib_vip_check_content));
        // 显示PopupWindow
        mCustomPopView.showPopup();
    }

    /**
     * Reports one use of a product. Online it sends the local use count plus one; for example, a
     * stored count of 2 sends 3. A true reply clears the local count. A false reply, a failure or
     * being offline all call saveLocalUse for the product, which the offline vipCheck later
     * weighs. The count is read before the request, so uses saved in the meantime are not
     * included.
     */
    public void vipRefresh(int product_detail_id,String title) {
        if (LibUtils.isConnected(context)){
            int localUse = LibSpCache.getInstance(context).getLocalUse(product_detail_id);
            new NetTrafficImpl(context).vipRefresh(new NetTrafficImpl.ITrafficCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    if (data)
                        LibSpCache.getInstance(context).resetLocalUse(product_detail_id);
                    else LibSpCache.getInstance(context).saveLocalUse(product_detail_id);
                }

                @Override
                public void onFailure(String msg) {
                    LibSpCache.getInstance(context).saveLocalUse(product_detail_id);
                }
            },getLoginAccountId(),appId,product_detail_id,title,localUse + 1);
        }else {
            LibSpCache.getInstance(context).saveLocalUse(product_detail_id);
        }
    }

    /**
     * A null list is kept in memory but not persisted, so getVipList reloads the cached list on
     * its next call.
     */
    public void saveVipList(List<VipResponseModel> list) {
        this.vipResponseModels =list;
        if (this.vipResponseModels != null)
            LibSpCache.getInstance(context).saveVips(this.vipResponseModels);
    }

    public List<VipResponseModel> getVipList() {
        if (this.vipResponseModels == null)
            this.vipResponseModels = LibSpCache.getInstance(context).getVips();
        return this.vipResponseModels;
    }

    /**
     * Distinct request codes let each on*Callback ignore results meant for another screen.
     */
    private static final int REQUEST_CODE_LOGIN = 902;
    private static final int REQUEST_CODE_ACCEPT_AGREEMTN = 901;
    private static final int REQUEST_CODE_GOTO_USERCENTER = 903;
    private static final int REQUEST_CODE_GOTO_PAY = 904;

    /**
     * Acts only on the agreement request code. An OK result with data passes on its
     * accept_agreement extra, which defaults to false. Any other result reports false.
     */
    public void onAcceptCallback(IAcceptCallback iAcceptCallback, int requestCode, int resultCode, Intent data){
        if (requestCode == REQUEST_CODE_ACCEPT_AGREEMTN){
            if(resultCode == Activity.RESULT_OK && data != null) {
                boolean isAccept = data.getBooleanExtra("accept_agreement", false);
                if (iAcceptCallback != null)
                    iAcceptCallback.onCallback(isAccept);
            }else {
                if (iAcceptCallback != null){
                    iAcceptCallback.onCallback(false);
                }
            }
        }
    }
    /**
     * Acts only on the login request code. Result code 2020003 calls success only when data
     * carries login_success set to true; with no data, or that extra false, nothing is called. Any
     * other result code calls failed.
     */
    public void onLoginCallback(ILoginCallback iLoginCallback,int requestCode,int resultCode,Intent data){
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == 2020003){
                if (data == null) return;
                boolean isLoginSuccess = data.getBooleanExtra("login_success",false);
                if (isLoginSuccess) {
                    if(iLoginCallback != null)
                        iLoginCallback.success();
                }
            }else {
                if(iLoginCallback != null)
                    iLoginCallback.failed();
            }
        }
    }
    /**
     * Both codes are checked separately, but a result carries one code, so at most one method
     * fires.
     */
    public void onUserCenterCallback(IUserCenterCallback iUserCenterCallback, int requestCode, int resultCode, Intent data){
        if (requestCode == REQUEST_CODE_GOTO_USERCENTER){
            if (resultCode == 2020001 && iUserCenterCallback != null) {
                iUserCenterCallback.onLogout();
            }
            if (resultCode == 2020004 && iUserCenterCallback != null) {
                iUserCenterCallback.onUnregister();
            }
        }
    }
    /**
     * Only result code 2020001 on the pay request code triggers the callback; all other results
     * are ignored.
     */
    public void onPayCallback(IPayCallback iPayCallback, int requestCode, int resultCode){
        if (requestCode == REQUEST_CODE_GOTO_PAY){
            if (resultCode == 2020001 && iPayCallback != null) iPayCallback.onCallback();
        }
    }

    /**
     * Defaults to no activity, isHttps false and net code 12.
     */
    public void post(String url,String api_id,JSONObject bizJson, NetTrafficImpl.ITrafficCallback<String> iTrafficCallback) throws Exception {
        post(null,false,12,url,api_id,bizJson,iTrafficCallback);
    }

    public void post(Activity activity,String url,String api_id,JSONObject bizJson, NetTrafficImpl.ITrafficCallback<String> iTrafficCallback) throws Exception {
        post(activity,false,12,url,api_id,bizJson,iTrafficCallback);
    }

    /**
     * Builds a DES-based request model from api_id, the business JSON text, a fixed key string and
     * an empty PsMap. It URL-encodes the model's JSON as UTF-8 and posts it asynchronously to url,
     * through the NetExecutorService chosen by netCode and isHttps. A successful response head
     * delivers the body to onSuccess. An error head, or any exception while decoding, ends in
     * onFailure with the message. Exceptions raised while building the request propagate to the
     * caller.
     */
    public void post(Activity activity, Boolean isHttps,int netCode,String url,String api_id,JSONObject bizJson, NetTrafficImpl.ITrafficCallback<String> iTrafficCallback)
                                                                                                            throws Exception {
        RequestModel requestModel = NetTrafficClient4Android.buildByDES(api_id,bizJson.toJSONString(),
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCiTXJSNgdjXjQ5U/p2g//etNQ7izg6rAgvoQ8XilhvxGoSZi55Usb1f+VIlbtVavKUNd3m19ZBjwU8HLHxKIuML5Ci07b420TFY69AaJEq6VFTGKBa/FSK7hZh9Sjmrl6LzSHZberuBxtO24Mt2XoAM275XNAo4kqun8zbkHg6sQIDAQAB"
                ,new PsMap());
        String urlencode = URLUtil.encode(JSON.toJSONString(requestModel),"UTF-8");
        NetExecutorService.getInstance(netCode,isHttps).requestPostAsync(activity, new NetExecutorService.IHttpRequestCallback() {
            @Override
            public void onNetCallback(String strResponse) {
                try {
                    // Decoding needs the timestamp from this same request's head, so the request
                    // model must stay reachable from the callback.
                    ResponseModelClient responseModel = NetTrafficClient4Android.analyseResponse(requestModel.getHead().getTs(),strResponse,"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCiTXJSNgdjXjQ5U/p2g//etNQ7izg6rAgvoQ8XilhvxGoSZi55Usb1f+VIlbtVavKUNd3m19ZBjwU8HLHxKIuML5Ci07b420TFY69AaJEq6VFTGKBa/FSK7hZh9Sjmrl6LzSHZberuBxtO24Mt2XoAM275XNAo4kqun8zbkHg6sQIDAQAB");
                    ResponseHeadClient head = responseModel.getHead();
                    if (head.isSuccess()) {
                        iTrafficCallback.onSuccess(responseModel.getBody());
                    }else {
                        // Server errors go through the shared onException, so every failure
                        // reaches onFailure the same way; decoding exceptions use code -1.
                        onException(head.getCode(), head.getMessage());
                    }
                } catch (Exception e) {
                    onException(-1, e.getMessage());
                }
            }

            @Override
            public void onException(int code, String msg) {
                iTrafficCallback.onFailure(msg);
            }
        }, url, urlencode);
    }

    public interface ILoginCallback{
        void success();
        void failed();
    }
    public interface IAcceptCallback{
        void onCallback(boolean isAccept);
    }
    public interface IUserCenterCallback{
        void onUnregister();
        void onLogout();
    }
    public interface IPayCallback{
        void onCallback();
    }
    /**
     * onNotVip is optional; onValidVip is the only method an implementer must supply.
     */
    public interface IVipCheckCallback{
        void onValidVip();
        default void onNotVip(){}
    }

    /**
     * Sets only the in-memory account. Unlike saveLoginAccount, it neither persists it nor updates
     * login_account_id.
     */
    public void setLoingAccount(AccountModel loingAccount) {
        this.loingAccount = loingAccount;
    }

    /**
     * Reports an ad event for appId without waiting on the outcome; the result and any error are
     * only logged.
     */
    public void advReport(String adv_type, int position, int view_count){
        new NetTrafficImpl().advReport(new NetTrafficImpl.ITrafficCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                Log.v("ADV_REPORT",String.valueOf(data));
            }

            @Override
            public void onFailure(String msg) {
                Log.e("ADV_REPORT",msg);
            }
        },appId,adv_type,position,view_count);
    }

    /**
     * Decides ad display in this order. Debug mode always shows ads. An ad_display of 0 hides
     * them, and so does a VIP value above 0 when app config is present. Then, for five listed
     * manufacturers, the version configured for this device's maker must be at least the installed
     * version code. For example, configured "120" shows ads for installed 120 but hides them for
     * 121, and a missing configured version hides them. Other makers, a null config or a parse
     * exception fall through to showing ads.
     */
    public boolean isShowAd(){
        if (isDebug) return true;
        Pojo_AppModel apps = getApp();
        if (apps != null){
            if (apps.getAd_display() == 0) return false;
        }
        VipResponseModel temp = getVip();
        if (apps != null && temp != null){
            if (temp.getVip() > 0) return false;
        }
        try {
            if (apps != null){
                int version = SystemUtil.getAppVersionCode(context);
                if (isDebug) Log.e("LIB", "appVersionCode: " + version);
                if ("HUAWEI".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                    if (apps.getHuawei_version_() == null) return false;
                    return Integer.parseInt(apps.getHuawei_version_()) >= version;
                }else if ("xiaomi".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                    if (apps.getMi_version_() == null) return false;
                    return Integer.parseInt(apps.getMi_version_()) >= version;
                }else if ("vivo".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                    if (apps.getVivo_version_() == null) return false;
                    return Integer.parseInt(apps.getVivo_version_()) >= version;
                }else if ("OPPO".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                    if (apps.getOppo_version_() == null) return false;
                    return Integer.parseInt(apps.getOppo_version_()) >= version;
                }else if ("samsung".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                    if (apps.getSamsung_version_() == null) return false;
                    return Integer.parseInt(apps.getSamsung_version_()) >= version;
                }
            }
        }catch (Exception ignore){}
        return true;
    }

    /**
     * True only when the version configured for one of the five listed manufacturers is strictly
     * greater than the installed version code, for example "121" against 120. A null config, a
     * missing value, any other maker or a parse error give false.
     */
    public boolean isNeedUpdate(){
        Pojo_AppModel apps = getApp();
        if (apps == null)return false;
        try {
            int version = SystemUtil.getAppVersionCode(context);
            if ("HUAWEI".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                if (apps.getHuawei_version_() == null) return false;
                return Integer.parseInt(apps.getHuawei_version_()) > version;
            }else if ("xiaomi".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                if (apps.getMi_version_() == null) return false;
                return Integer.parseInt(apps.getMi_version_()) > version;
            }else if ("vivo".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                if (apps.getVivo_version_() == null) return false;
                return Integer.parseInt(apps.getVivo_version_()) > version;
            }else if ("OPPO".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                if (apps.getOppo_version_() == null) return false;
                return Integer.parseInt(apps.getOppo_version_()) > version;
            }else if ("samsung".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                if (apps.getSamsung_version_() == null) return false;
                return Integer.parseInt(apps.getSamsung_version_()) > version;
            }
        }catch (Exception ignore){}
        return false;
    }

    /**
     * Decides whether initLib reports app info. For the five listed manufacturers, it is true when
     * no version is configured, or when the configured one is lower than the installed code, for
     * example "119" against 120. A null config, any other maker or a parse error give false.
     */
    private boolean isReportVision(){
        Pojo_AppModel apps = getApp();
        if (apps == null)return false;
        try {
            int version = SystemUtil.getAppVersionCode(context);
            if ("HUAWEI".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                if (apps.getHuawei_version_() == null) return true;
                return Integer.parseInt(apps.getHuawei_version_()) < version;
            }else if ("xiaomi".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                if (apps.getMi_version_() == null) return true;
                return Integer.parseInt(apps.getMi_version_()) < version;
            }else if ("vivo".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                if (apps.getVivo_version_() == null) return true;
                return Integer.parseInt(apps.getVivo_version_()) < version;
            }else if ("OPPO".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                if (apps.getOppo_version_() == null) return true;
                return Integer.parseInt(apps.getOppo_version_()) < version;
            }else if ("samsung".equalsIgnoreCase(SystemUtil.getDeviceMANUFACTURER())){
                if (apps.getSamsung_version_() == null) return true;
                return Integer.parseInt(apps.getSamsung_version_()) < version;
            }
        }catch (Exception ignore){}
        return false;
    }

    /**
     * Returns the value passed to the four-argument initLib, or false if that was never called.
     */
    public static boolean isIsDebug() {
        return isDebug;
    }

    /**
     * Null unless the four-argument initLib set it.
     */
    public static String getMainActivityFullName() {
        return mainActivityFullName;
    }

    /**
     * Returns a fixed base address for portrait files.
     */
    public static String getPortraitPathStart() {
        return "http://203.0.113.10:8080/data/often_apps/sc_account_lib/portrait/";
    }

    /**
     * Returns a fixed version string; it is not read from the package.
     */
    public String getVision(){
        return "1.1.32";
    }
}
