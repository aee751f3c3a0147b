/*
 * Sets up the application when the process starts. It seeds the tool database with a fixed list of
 * sixteen tool entries and initialises network clients. It also caches the application context and
 * Resources in static fields, so the static helpers string, color and colorBanner can resolve
 * resources from anywhere. It supplies the settings the ModuleInitApplication base class asks for:
 * the debug flag, the main activity class name, the app id and the key maps that setModules hands
 * to the ad, account and push module inits. The static helpers only work after onCreate has
 * assigned resource and bannerColors; before that they hit null fields.
 */
package com.obtador.tools.wallper;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import cn.rennolor.module_ad.AdModuleInit;
import cn.rennolor.module_manage.ModuleInitApplication;
import cn.rennolor.module_manage.ModuleManageImp;
import cn.rennolor.scyh_account.AccountLibInit;
import cn.rennolor.scyh_account.PushModuleInit;

import com.obtador.tools.R;
import com.obtador.tools.db.entity.CalenderToolDatabase;
import com.obtador.tools.db.entity.ToolsBean;
import com.obtador.tools.net.NetWorkManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends ModuleInitApplication {
    /**
     * Assigned in onCreate only after initTools has run, so getInstance returns null before that
     * point.
     */
    protected static MyApplication instance;
    public static Context context;
    private static Resources resource;
    /**
     * Bounds the loop in initTools, where indices 0 to 15 each have a case. The switch has no
     * default, so a larger value would add no entries for the extra indices.
     */
    public static final int TOOL_AMOUNT = 16;
    /**
     * Holds colour resource ids, not colour values; colorBanner resolves them through the cached
     * Resources.
     */
    public static int[] bannerColors;

    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private static final String TAG = "MyApplication";
    @Override
    public void onCreate() {
        super.onCreate();
        // initTX and initTools run before instance, context and resource are assigned, so nothing
        // called from them may use the static getters or helpers.
        NetWorkManager.getInstance().initTX();
        initTools();
        instance = this;
        context = getApplicationContext();
        resource = context.getResources();
        NetWorkManager.getInstance().init3c();
        NetWorkManager.getInstance().initXW();
        // Ten entries, so colorBanner wraps any non-negative index modulo 10.
        bannerColors = new int[]{R.color.banner,R.color.banner1,R.color.banner2,R.color.banner3,R.color.banner4,
                R.color.banner5,R.color.banner6,R.color.banner7,R.color.banner8,R.color.banner9};
    }

    /**
     * Builds one ToolsBean per index. The index serves both as the string id and as the third
     * argument, followed by a name string, a tab text string and a flag that is true only for
     * indices 1, 2, 11 and 15.
     */
    private void initTools(){
        List<ToolsBean> toolsBeans = new ArrayList<>();
        for (int i = 0; i < TOOL_AMOUNT; i++) {
            switch (i){
                case 0:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_spzyp,i,R.string.tab_text_1,false));
                    break;
                case 1:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_tppj,i,R.string.tab_text_2,true));
                    break;
                case 2:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_tmpm,i,R.string.tab_text_3,true));
                    break;
                case 3:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_znz,i,R.string.tab_text_4,false));
                    break;
                case 4:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_pmd,i,R.string.tab_text_0,false));
                    break;
                case 5:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_ssq,i,R.string.tab_text_0,false));
                    break;
                case 6:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_mp,i,R.string.tab_text_0,false));
                    break;
                case 7:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_zc,i,R.string.tab_text_4,false));
                    break;
                case 8:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_sgd,i,R.string.tab_text_0,false));
                    break;
                case 9:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_ljfl,i,R.string.tab_text_0,false));
                    break;
                case 10:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_dsr,i,R.string.tab_text_0,false));
                    break;
                case 11:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_qbz,i,R.string.tab_text_3,true));
                    break;
                case 12:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_ljq,i,R.string.tab_text_4,false));
                    break;
                case 13:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_tptqwz,i,R.string.tab_text_5,false));
                    break;
                case 14:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_zywfy,i,R.string.tab_text_5,false));
                    break;
                case 15:
                    toolsBeans.add(new ToolsBean(String.valueOf(i),R.string.str_ty,i,R.string.tab_text_2,true));
                    break;
            }

        }

        // The insert runs on an IO thread and its completion is delivered on the main thread.
        // Success and failure are both only logged, so a failed insert does not stop startup.
        mDisposable.add(CalenderToolDatabase.getInstance(this).toolsDao().insert(toolsBeans)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(()->{
                    Log.e(TAG, "initTools: " );
                },e->{
                    Log.e(TAG, "initTools: ", e);
                })
        );
    }

    /**
     * Returns the Application typed as Context.
     */
    public static synchronized Context getInstance() {
        return instance;
    }

    public static String string(int id){
        return resource.getString(id);
    }

    /**
     * Resolves a colour resource id to its packed colour int through the Resources cached in
     * onCreate.
     */
    public static int color(int id){
        return resource.getColor(id);
    }

    public static int colorBanner(int index){
        // index must be non-negative. A negative value gives a negative remainder in Java, for
        // example -3 % 10 = -3, which falls outside bannerColors.
        index = index%bannerColors.length;
        // For example, index 13 gives 13 % 10 = 3, which selects R.color.banner3.
        return resource.getColor(bannerColors[index]);
    }


    public static synchronized Context context() {
        return context;
    }
    @Override
    public Map<String, String> setUMKey() {
        // Holds a single UMAppKey entry; setModules passes this map to PushModuleInit.
        Map<String, String> map = new HashMap<>();
        map.put("UMAppKey","YOUR_UM_APP_KEY");
        return map;
    }



    @Override
    public boolean isDebug() {//必须-设置是否debug
        // setModules passes this value to each of the three module inits.
        return false;
    }

    @Override
    public void setModules() {
        // Modules are added in the order ad, account, push. Each receives this application, its
        // own key map or id, and the debug flag.
        ModuleManageImp.getInstance()//模式初始化都是添加相应的init模块，init模块请查看具体模块中以Init结尾的模块
                .addModule(new AdModuleInit(this, setAppNameAndAdKey(),isDebug()))
                .addModule(new AccountLibInit(this, setAppId(),isDebug()))//登录框架模块初始化
                .addModule(new PushModuleInit(this,setUMKey(),isDebug()));//友盟推送模块初始化
    }
    @Override
    public String setMainActivityFullName() {//必须-设置主页的activity类路径
        // Must name an existing activity class, because it is returned as a plain string and the
        // compiler cannot check it.
        return "com.obtador.tools.tool.ToolsBoxActivity";
    }

    @Override
    public String setAppId() {//必须-设置应用id
        return "tools";
    }

    @Override
    public Map<String, String> setAppNameAndAdKey() {
        // The app name comes from resources; the other values are fixed strings keyed by labels,
        // and AdModuleInit receives the whole map.
        Map<String, String> map = new HashMap<>();
        map.put("应用名称",getString(R.string.app_name));
        map.put("穿山甲广告ID","YOUR_PANGLE_APP_ID");
        map.put("穿山甲激励广告ID","YOUR_PANGLE_REWARD_AD_ID");
        map.put("穿山甲开屏广告ID","YOUR_PANGLE_SPLASH_AD_ID");
        map.put("穿山甲Banner广告ID","YOUR_PANGLE_BANNER_AD_ID");
        map.put("穿山甲原生ID","YOUR_PANGLE_NATIVE_AD_ID");
        return map;
    }
}
