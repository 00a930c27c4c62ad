/*
 * Keeps the tuner's user settings in one SharedPreferences file, passes them to the native TxCore
 * engine, and runs the in-app purchase flow for a single non-consumable product. Static methods
 * map UI list indexes to instrument type codes, temperaments and key signatures, and write some
 * choices to both the engine and preferences. initHelper must run first: it stores the Handler
 * that the instance purchase methods post to, and counts the launches that showPurchaseNotice
 * reads. Purchase calls are asynchronous and report back as Messages whose what codes are the
 * ptype_ constants, while ownership is shared through the static mPurchased flag and its persisted
 * copy.
 */
package com.lanririx.strober;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanririx.txcorelib.TxCore;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

//项目设置操作
public class SettingsHelper {
    /**
     * Every preference in this class is read from and written to this one file, opened with mode 0
     * (MODE_PRIVATE).
     */
    static public final String default_file_name = "settings helper";
    static public final String key_everLaunched = "app everLaunched";
    static public final String key_entertimes = "settings times";
    static public final String key_inAppPurchase = "in-App purchase";
    static public final String key_inAppPurchaseDate = "in-App purchase date";
    static public final String key_firstdate = "first date";
    static public final String key_firstlunchtime = "first lunch time"; //第一次启动时间
    static public final String key_lastinitialtime = "last init time"; //上一次初始化时间
    static public final String key_musicmode = "music mode";
    static public final String key_showkeyindex = "show key index";
    static public final String key_shownotename = "show note name";
    static public final String key_fixeddo = "fixed do";

    /**
     * Must equal the row count of SoundTypeList and SoundDispList, which both have 16 rows and are
     * indexed in parallel by getSoundList.
     */
    public final static int INS_NAMELISTNUM = 16;
    /**
     * Each row pairs an engine instrument type code with a display string resource. The row
     * position is the button index used by selectSound and returned by getCurSoundIndex, so
     * reordering rows changes which instrument a stored index picks.
     */
    final static private int SoundTypeList[][] = {
            {101, R.string.Unspecific},
            {3, R.string.Organ_Reed_Pipe},
            {5, R.string.Organ_Flue_Pipe},
            {1007, R.string.Bowed_String},
            {1009, R.string.Woodwind_Flutes},
            {1008, R.string.Brass_Instrument},
            {6, R.string.Reed_Pipe},
            {7, R.string.Reed_Pipe},
            {1016, R.string.Male_Voice},
            {1017, R.string.Female_Voice},
            {4, R.string.Accordion},
            {1006, R.string.Harp},
            {50, R.string.Hammered_Dulcimer},
            {1001, R.string.Chinese_Zither},
            {1000, R.string.Guitar},
            {99, R.string.Full_Range},
    };
    //列表显示名称
    final static private String SoundDispList[][] = {
            {"", "(A0-C8)", "(A2-c5)"},
            {"Key", "(C1-B7)", "(C1-b4)"},
            {"Key", "(C1-B7)", "(C1-b4)"},
            {"String", "(E1-F6)", "(E1-f3)"},
            {"Key", "(#C1-bB7)", "(#C1-bb4)"},
            {"Key", "(E1-B5)", "(E1-b2)"},
            {"Key", "(C1-C7)", "(C1-c4)"},
            {"Key", "(C1-C7)", "(C1-c4)"},
            {"", "(E2-C5)", "(E-c2)"},
            {"", "(F3-C6)", "(f-c3)"},
            {"Key", "(G1-#G6)", "(G1-#g3)"},
            {"String", "(C1-G7)", "(C1-g4)"},
            {"String", "(A2-F6)", "(A-f3)"},
            {"String", "(D2-D6)", "(D-d3)"},
            {"String", "(E2-E4)", "(E-e1)"},
            {"", "(C0-C9)", "(C2-c6)"},
    };

    /**
     * The only product ID that is priced, bought and accepted when restoring purchases.
     */
    static private final String productID = "Full_Function";
    // 所有内购操作return,点击事件message的what和arg1
    final static public int ptype_area_not_supported = 100;
    /**
     * Sent with the product's price string as Message.obj.
     */
    final static public int ptype_show_price = 101;
    final static public int ptype_get_product_error = 102;
    final static public int ptype_purchase_error = 103;
    final static public int ptype_have_purchased = 104;
    final static public int ptype_obtainPurchaseInfo_error = 105;
    final static public int ptype_parse_produces_Info_error = 106;
    /**
     * Sent from the completion listener only while mPurchased is still false, after success or
     * failure.
     */
    final static public int ptype_obtainPurchaseInfo_complete = 107;// 完成查询，但是未购买

    /**
     * Request codes passed to startResolutionForResult, so the activity's onActivityResult sees
     * them when the login or payment screen returns.
     */
    final public static int iaptype_autologin = 6666;
    final public static int iaptype_success = 6667;
    /**
     * Sent with the failing status code in arg1.
     */
    final public static int ptype_othererror = 6668;

    // 音调（音分）
    final static private int MusicTemperaments[] = {
            R.string.Equal_Temperament,
            R.string.Pythagorean,
            R.string.Three_point_profit_and_loss,
            R.string.Just_Tempered_Schugk,
            R.string.Just_Tempered_Barbour,
            R.string.Meantone};
    /**
     * One row per MusicTemperaments entry, in the same order, holding 12 cent offsets.
     * changeTemperament copies them as floats, so row 0, all zeros, leaves equal temperament
     * unchanged.
     */
    final static private double MusicTemperDeviations[][] =
            {
                    //相对一均律
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // R.string.Equal_Temperament
                    {-5.865, 7.82, -1.955, -11.73, 1.955, -7.82, 5.865, -3.91, 9.775, 0.0, -9.775, 3.91}, // R.string.Pythagorean
                    {-5.864999771118164, 7.820000171661377, -1.9550000429153442, 11.729999542236328, 1.9550000429153442, 15.640000343322754, 5.864999771118164, -3.9100000858306885, 9.774999618530273, 0.0, 13.6850004196167, 3.9100000858306885}, // R.string.Three_point_profit_and_loss
                    {15.641, -13.686, 19.551, 31.282, 1.955, 13.686, 5.864, 17.596, 29.327, 0.0, 33.237, 3.91}, // R.string.Just_Tempered_Schugk
                    {15.641, -13.686, 19.551, 31.282, 1.955, 13.686, 5.864, 17.596, -11.732, 0.0, 33.237, 3.91}, // R.string.Just_Tempered_Barbour
                    {8.798, -9.775, 2.933, 15.64, -2.932, 11.731, -7.819, 5.865, -10.752, 0.0, 13.686, -5.864}, // R.string.Meantone
            };

    /**
     * Static, so every instance and static caller shares it. initSetPurchaseState restores it from
     * preferences and setPurchased rewrites both.
     */
    public static boolean mPurchased = false; //是否为PRO版
    public static boolean mFreeDuration = false;//体验期
    /**
     * Stays at epoch 0 until setPurchased receives a nonzero time. The object is mutated in place,
     * not replaced.
     */
    private static Date mPurchaseDate = new Date(0);

    /**
     * Multiplied in long arithmetic in showPurchaseNotice: 30 days is 2,592,000,000 ms, which
     * exceeds the int range.
     */
    private static final long showpurchasedays = 30; // 依据首次启动，总共可提示购买天数
    private static final int showpurchasemintimes = 10; // 最少需要打开的主页次数，
    private static final int showpurchasemaxtimes = 30; // 依据次数，总共可提示购买次数

    private static final String Low_Precise_String = "low_precise";

    /**
     * Target for every Message posted by the instance purchase methods. It is null until
     * initHelper runs.
     */
    private Handler mActivityHander;

    /**
     * Counts this launch, then records the first-launch date and turns off unison only on the very
     * first call (count 1). A later reinstall that clears preferences starts the count again at 1.
     */
    public void initHelper(Handler activityHandler) {
        mActivityHander = activityHandler;
        int iTime = App.getContext().getSharedPreferences(SettingsHelper.default_file_name, 0).getInt(key_entertimes, 0);
        iTime++;
        SharedPreferences.Editor editor = App.getContext().getSharedPreferences(SettingsHelper.default_file_name, 0).edit();
        editor.putInt(key_entertimes, iTime);
        if (iTime == 1) {
            Date dateNow = new Date();
            editor.putLong(key_firstdate, dateNow.getTime());
            //关闭音符合唱功能
            TxCorePipe.txCore.TxEnableUnison(false);
        }
        // apply writes asynchronously, but the in-memory values are visible at once to
        // showPurchaseNotice.
        editor.apply();
        verifyPurchase();
    }

    // 判断是否还需要提示购买
    public static boolean showPurchaseNotice(Application app) {
        if (mPurchased)
            return false;
        int iTime = app.getSharedPreferences(SettingsHelper.default_file_name, 0).getInt(key_entertimes, 0);
        long date1 = app.getSharedPreferences(SettingsHelper.default_file_name, 0).getLong(key_firstdate, 0);
        Date dateNow = new Date();
        if ((dateNow.getTime() - date1 > showpurchasedays * 24 * 60 * 60 * 1000)
                && (iTime > showpurchasemintimes)) {
            return false;
        }

        //如果启动超过30次，无需再提示
        if (iTime > showpurchasemaxtimes) {
            return false;
        }

        return true;
    }

    // 查找并返回指定索引号的声音名称
    private static String _getSoundName(int type, Context context) {
        int i = 0;
        int count = SoundTypeList.length;
        for (i = 0; i < count; i++) {
            int[] item = SoundTypeList[i];
            if (item[0] == type) {
                return context.getString(item[1]);
            }
        }
        return "";
    }

    // 音色类型按钮列表
    static public String[] getSoundList(Context context) {
        String names[] = new String[INS_NAMELISTNUM];
        short noteformat = TxCorePipe.txCore.TxGetInsInfo()._noteNameFormat;
        for (int i = 0; i < SettingsHelper.INS_NAMELISTNUM; ++i) {
            names[i] = context.getString(SoundTypeList[i][1]);
            if (noteformat == 1) {
                names[i] += SettingsHelper.SoundDispList[i][1];
            } else {
                names[i] += SettingsHelper.SoundDispList[i][2];
            }
        }
        return names;
    }

    // 当前音色类型按钮索引号
    static public int getCurSoundIndex() {
        int cursound = TxCorePipe.txCore.TxGetInsType();
        for (int i = 0; i < SoundTypeList.length; ++i) {
            if (cursound == SoundTypeList[i][0]) {
                return i;
            }
        }
        return 0;
    }

    // 指定乐器的声音名称，输入-1时候，返回当前乐器的声音名称
    static public String getSoundName(int type, Context context) {
        if (type == -1)
            type = TxCorePipe.txCore.TxGetInsType();
        return _getSoundName(type, context);
    }

    // 选择乐器，按钮索引号[0-15]
    static public void selectSound(int index) {
        if (index < 0 || index >= INS_NAMELISTNUM) return;

        // 存储设置
        SettingsHelper.storeUserSettings();

        // 选择音色
        short sound_type = (short) (SoundTypeList[index][0]);
        TxCorePipe.txCore.TxSetInsType(sound_type);

        if (TxCorePipe.txCore.getInstrumentCount(sound_type)[0] == 0) {
            //若未检测到已有乐器，则自动选择默认乐器
            setDefaultSound(sound_type);
        } else {
            //根据新乐曲种类选择相应乐器
            TxCorePipe.txCore.selectInsByType(sound_type);
        }
    }

    // 设置当前乐器为某类型的默认乐器
    static public void setDefaultSound(int insType) {
        if (insType == -1)
            insType = TxConstants.INS_GENERALTONE;
        if (TxCorePipe.txCore.getInstrumentCount((short) insType)[0] == 0) {
            // 创建默认乐器
            TxCorePipe.txCore.TxSetInsType(insType);
            // Starts from the engine's info for the freshly set type and overrides only the brand
            // before adding.
            TxCore.JTxInsInfo insInfo = TxCorePipe.txCore.TxGetInsInfo();
            insInfo._szInsBrand = "Acme Brand";
            // The new info is applied and status stored only when the first element returned by
            // addInstrument is 0.
            if (TxCorePipe.txCore.addInstrument(insInfo, null)[0] == 0) {
                TxCorePipe.txCore.TxSetInsInfo(insInfo);
                TxCorePipe.txCore.storeUserStatus();
            }
        }
    }

    // 所有音调列表
    static public String[] getTemperamentList(Context context) {
        // Returns names in MusicTemperaments order, so a list position equals the index that
        // changeTemperament accepts.
        String names[] = new String[MusicTemperaments.length];
        for (int i = 0; i < names.length; ++i) {
            names[i] = context.getString(MusicTemperaments[i]);
        }
        return names;
    }

    // 当前音调索引号
    static public int getCurTemperIndex(Context context) {
        // 查询音调
        String tempername = TxCorePipe.txCore.TxGetInsTemper().temperName;
        for (int i = 0; i < MusicTemperaments.length; i++) {
            if (tempername.equals(context.getString(MusicTemperaments[i]))) {
                return i;
            }
        }
        return 0;
    }

    // 设置当前音调索引号
    static public void changeTemperament(int index) {
        if (index < 0 || index >= MusicTemperaments.length) return;

        TxCore.JMusicTemperament temper = new TxCore.JMusicTemperament();
        temper.temperID = index;
        temper.temperName = App.getContext().getString(MusicTemperaments[index]);
        for (int i = 0; i < 12; ++i) {
            temper.deviation[i] = (float) MusicTemperDeviations[index][i];
        }

        TxCorePipe.txCore.TxSetInsTemper(temper);
        TxCorePipe.txCore.updateInstrument(TxCorePipe.txCore.TxGetInsInfo(), null, false);
    }

    // 是否显示音高索引提示
    static public void enableShowKeyIndex(boolean enable, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SettingsHelper.default_file_name, 0).edit();
        editor.putBoolean(key_showkeyindex, enable);
        editor.apply();
    }

    static public boolean isShowKeyIndex(Context context) {
        // Defaults to true when never set.
        return context.getSharedPreferences(SettingsHelper.default_file_name, 0).getBoolean(key_showkeyindex, true);
    }

    // 是否显示音名
    static public void enableShowNoteName(boolean enable, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SettingsHelper.default_file_name, 0).edit();
        editor.putBoolean(key_shownotename, enable);
        editor.apply();
    }

    static public boolean isShowNoteName(Context context) {
        // Defaults to true when never set.
        return context.getSharedPreferences(SettingsHelper.default_file_name, 0).getBoolean(key_shownotename, true);
    }

    // 是否固定调
    static public void enableFixedDo(boolean enable, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SettingsHelper.default_file_name, 0).edit();
        editor.putBoolean(key_fixeddo, enable);
        editor.apply();
    }

    static public boolean isFixedDo() {
        // Uses the application context, unlike the setter, which takes a context; both read the
        // same file. Defaults to true.
        return App.getContext().getSharedPreferences(SettingsHelper.default_file_name, 0).getBoolean(key_fixeddo, true);
    }

    // 调号列表
    static public String[] getKeySignatureList() {
        // The modes -7 to 7 map to array slots 0 to 14, so mode -7 is at index 0 and mode 0 is at
        // index 7.
        final int mode_num = 15;
        String[] names = new String[mode_num];
        for (short mode = -7; mode <= 7; mode += 1) {
            String name = TxCorePipe.txCore.TxGetInsKeySignatrueName(mode);
            names[mode + 7] = name.trim();
        }
        return names;
    }

    // 当前乐曲调号
    static public int getKeySignature() {
        // Any stored value outside -7 to 7 is treated as 0.
        int keySignature = App.getContext().getSharedPreferences(SettingsHelper.default_file_name, 0).getInt(key_musicmode, 0);
        if (keySignature < -7 || keySignature > 7) keySignature = 0;
        return keySignature;
    }

    // 当前乐曲调号索引号
    static public int getKeySignatureIndex(Context context) {
        // Converts the stored mode to a list index by adding 7. For example, stored 3 gives index
        // 10. Values outside the accepted range reset to 7, the index of mode 0.
        int keySignatureIndex = 7 +
                context.getSharedPreferences(SettingsHelper.default_file_name, 0).getInt(key_musicmode, 0);
        if (keySignatureIndex < 0 || keySignatureIndex > (7 + 7 + 1))
            keySignatureIndex = 7;
        return keySignatureIndex;
    }

    // 设置当然乐曲调号索引号
    static public void setKeySignatureIndex(int keySignatureIndex, Context context) {
        // Inverse of getKeySignatureIndex: index 10 becomes mode 3 before it reaches the engine
        // and preferences.
        int keySignature = keySignatureIndex - 7;
        setKeySignatureMode(keySignature);
    }

    /**
     * Updates the engine first, then persists the value, so getKeySignature reflects the change
     * after a restart.
     */
    static public void setKeySignatureMode(int keySignature) {
        TxCorePipe.txCore.TxSetInsKeySignature((short) keySignature);
        SharedPreferences.Editor editor = App.getContext().getSharedPreferences(SettingsHelper.default_file_name, 0).edit();
        editor.putInt(key_musicmode, keySignature);
        editor.apply();
    }

    // 低音精准
    static public void enableLowPrecise(boolean enable, Context context) {
        // Stored as an int (1 or 0), not a boolean, and read back with a default of 1.
        SharedPreferences.Editor editor = context.getSharedPreferences(SettingsHelper.default_file_name, 0).edit();
        editor.putInt(Low_Precise_String, enable ? 1 : 0);
        editor.apply();
    }

    /**
     * Returns false whenever the current instrument type is 0, whatever is stored. Otherwise it
     * defaults to enabled.
     */
    static public boolean isLowPrecise() {
        if (!isSupportLowPrecise()) return false;
        return 1 == App.getContext().getSharedPreferences(SettingsHelper.default_file_name, 0).getInt(Low_Precise_String, 1);
    }

    public static boolean isSupportLowPrecise() {
        return TxCorePipe.txCore.TxGetInsType() != 0;
    }

    /**
     * Purchasers get their low-precision setting. Others get full detection only during the 7-day
     * trial that isFreeDuration computes.
     */
    static public boolean enableDetectAllNotes() {
        if (isPurchase()) {
            return isLowPrecise();
        }
        return isFreeDuration();
    }

    public float getInsStdFreq() {
        return TxCorePipe.txCore.TxGetInsStdFreq();
    }

    /**
     * Accepts 400 to 480 Hz inclusive. For example, 440 is applied and true is returned, while 390
     * is logged and rejected without touching the engine.
     */
    public boolean changeInsStdFreq(float fq) {
        //范围400～480 Hz
        if ((fq < 400) || (fq > 480)) {
            Log.e("设置标准音频率错误", "频率超出范围：" + fq);
            return false;
        }

        TxCorePipe.txCore.TxChangeInsStdFreq(fq, false);
        return true;
    }

    static public int getPitchNotation() {
        return TxCorePipe.txCore.TxGetInsNoteformat();
    }

    static public void setPitchNotation(short noteformat) {
        TxCorePipe.txCore.TxSetInsNoteformat(noteformat);
    }

    static public void storeUserSettings() {
        TxCorePipe.txCore.storeUserStatus();
    }

    /**
     * Checks asynchronously whether purchasing is available. Only a success with status 0 moves on
     * to requestInAppList, so prices are fetched only when purchasing is available.
     */
    public void isEnableInAppPurchase(Activity activity) {
        //判断华为支付环境是否可用
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // Obtain the execution result.
                Status status = result.getStatus();
                if (status.getStatusCode() == 0) {
                    Log.i("isEnableInAppPurchase：", "查询结果-用户当前登录的华为帐号所在的服务地支持IAP。继续查询产品列表");
                    requestInAppList(activity);
                } else {
                    Log.i("isEnableInAppPurchase：", "查询结果-无效代码=" + status.getStatusCode());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                //  Obtain the execution result.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    // Per the inline comments, 60050 means not logged in: the login screen is
                    // started with request code iaptype_autologin and no Message is sent.
                    if (status.getStatusCode() == 60050) {
                        // 用户未登录。
                        Log.i("isEnableInAppPurchase: ", "用户未登录。准备弹出登录页面。");
                        if (status.hasResolution()) {
                            try {
                                // iaptype_autologin为拉起登录页面的请求码。
                                status.startResolutionForResult(activity, iaptype_autologin);
                            } catch (IntentSender.SendIntentException exp) {
                                Log.e("isEnableInAppPurchase: ", "用户未登录。准备弹出登录页面错误。");
                            }
                        }
                    } else if (status.getStatusCode() == 60054) {
                        // The current country has no service address.
                        Log.i("isEnableInAppPurchase: ", "用户未登录。当前地区不支持内购。");
                        Message.obtain(mActivityHander, ptype_area_not_supported).sendToTarget();
                    } else {
                        Log.i("isEnableInAppPurchase：", "查询结果-错误=" + status.getStatusCode() + status.getStatusMessage());
                        Message.obtain(mActivityHander, ptype_othererror, status.getStatusCode(), 0).sendToTarget();
                    }
                }
            }
        });
    }

    //IAP - 所有次允许内购（isEnableInAppPurchase）成功的调用，都是做内购查询请求（requestInAppList）
    public void requestInAppList(Activity activity) {
        List<String> skuList = new ArrayList<>();
        skuList.add(productID);

        ProductInfoReq productInfoReq = new ProductInfoReq();
        // priceType: 0：consumable；1：non-consumable；2：auto-renewable subscription
        productInfoReq.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
        productInfoReq.setProductIds(skuList);
        // Obtain the Iap object.
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(productInfoReq);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // 获取产品列表。
                List<ProductInfo> productList = result.getProductInfoList();
                if (productList.size() == 1) {
                    if (productList.get(0).getProductId().equals(productID)) {
                        // 用商品的价格渲染价格按钮。
                        Message.obtain(mActivityHander, ptype_show_price, productList.get(0).getPrice()).sendToTarget();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 错误处理。
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    //自定义，1代表不是服务器错误，0代表是服务器错误
                    Message.obtain(mActivityHander, ptype_get_product_error, 0, returnCode).sendToTarget();
                } else {
                    Message.obtain(mActivityHander, ptype_get_product_error, 1, 0).sendToTarget();
                }
            }
        });
    }

    // 点击购买函数
    public void purchaseFunction(Activity activity) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productID);
        req.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);

        // 开发者自定义信息，与购买请求绑定在一起
        req.setDeveloperPayload("purchase piano tuner(home)");

        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                // Without a resolution, nothing is launched and no Message is sent.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, iaptype_success);
                    } catch (IntentSender.SendIntentException exp) {
                        Log.e("createPurchaseIntent:", "发起购买错误：");
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 处理异常。
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    //自定义，1代表不是服务器错误，0代表是服务器错误
                    Message.obtain(mActivityHander, ptype_purchase_error, 0, returnCode).sendToTarget();
                } else {
                    Message.obtain(mActivityHander, ptype_purchase_error, 1, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * Sets the static flag before persisting, so isPurchase is correct even before apply finishes
     * writing. A date of 0 keeps the previous purchase date, so setPurchased(false, 0, ...) still
     * stores the old timestamp.
     */
    public static void setPurchased(boolean bValue, long date, Context context) {
        //永远都要先放值，在提示状态
        mPurchased = bValue;
        if (date != 0)
            mPurchaseDate.setTime(date);
        SharedPreferences.Editor editor = context.getSharedPreferences(SettingsHelper.default_file_name, 0).edit();
        editor.putBoolean(SettingsHelper.key_inAppPurchase, mPurchased);
        editor.putLong(SettingsHelper.key_inAppPurchaseDate, mPurchaseDate.getTime());
        editor.apply();
    }

    public static boolean isPurchase() {
        return mPurchased;
    }

    /**
     * Can only raise the flag to true. It never clears a flag that is already set in memory.
     */
    public static void initSetPurchaseState() {
        if (App.getContext().getSharedPreferences(SettingsHelper.default_file_name, 0).getBoolean(key_inAppPurchase, false)) {
            mPurchased = true;
        }
    }

    // 是否在体验期内：首次启动起7天内
    public static boolean isFreeDuration() {
        long date1 = App.getContext().getSharedPreferences(SettingsHelper.default_file_name, 0)
                .getLong(SettingsHelper.key_firstlunchtime, 0);

        Date dateNow = new Date();
        return (dateNow.getTime() - date1 <= 7 * 24 * 60 * 60 * 1000);
    }

    public static void setFirstLunchTime(long time, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SettingsHelper.default_file_name, 0).edit();
        editor.putLong(SettingsHelper.key_firstlunchtime, time);
        editor.apply();
    }

    /**
     * Lets callers call setFirstLunchTime only once, because any positive stored time counts as
     * set.
     */
    public static boolean hasFirstLunchTime() {
        long date1 = App.getContext().getSharedPreferences(SettingsHelper.default_file_name, 0)
                .getLong(SettingsHelper.key_firstlunchtime, 0);
        return date1 > 0;
    }

    public static void verifyPurchase() {
    }

    /**
     * Restores ownership from the purchase server. It is static and takes its own Handler, which
     * may be null; in that case state is still updated but no Message is posted.
     */
    public static void obtainPurchasedInfo(Activity activity, Handler activityHandler) {
        Log.i("音调检测：", "查询已购买信息。");
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // priceType: 0：consumable; 1：non-consumable; 2：auto-renewable subscription
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
        // 调用obtainOwnedPurchases接口。
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // 如果返回成功则处理返回值，如果返回失败则进行错误处理。
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // Records are processed in list order and each can rewrite mPurchased, so the
                    // last record that touches the flag decides the final state.
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        try {
                            // 获取商品列表
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            // purchaseState: 0 已付款; 1 已取消; 2 已退款; -1 初始化
                            int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                            // purchaseType: 0 沙盒环境
                            int purchaseType = inAppPurchaseDataBean.getPurchaseType();
                            // Stays -1 for the sandbox branch, becomes 0 for a paid record of this
                            // product, and 1 for every other case. It is sent as arg2 with
                            // purchaseState as arg1.
                            int pstate = -1;
                            // A sandbox paid record for this product marks the app as purchased.
                            if (purchaseType == 0 && purchaseState == 0
                                    && productID.equals(inAppPurchaseDataBean.getProductId())) {
                                Log.i("obtainPurchasedInfo:", "沙盒环境恢复购买成功");
                                setPurchased(true, inAppPurchaseDataBean.getPurchaseTime(), activity.getApplicationContext());
                            } else if (purchaseState == 0) {
                                Log.i("音调检测-购买的产品：", inAppPurchaseDataBean.getProductName());
                                //如果是已购买的商品，检查是否是本应用的商品
                                if (inAppPurchaseDataBean.getProductId().equals(productID)) {
                                    setPurchased(true, inAppPurchaseDataBean.getPurchaseTime(), activity.getApplicationContext());
                                    Log.i("音调检测-商品已经购买：", inAppPurchaseDataBean.getProductId());
                                    // iap逻辑结果0，表示此数据正确
                                    // 用户已经购买，不会提示询问窗
                                    pstate = 0;
                                } else {
                                    // iap逻辑结果1，表示此数据无效
                                    pstate = 1;
                                }
                            } else if (purchaseState == 2) {// 已退款
                                Log.i("音调检测-退款的产品：", inAppPurchaseDataBean.getProductName()
                                );
                                setPurchased(false, 0, activity.getApplicationContext());
                                // iap逻辑结果1，表示此数据无效
                                // 退款，提示购买
                                pstate = 1;
                            } else if (purchaseState == -1) {// 初始化状态
                                Log.i("音调检测-初始化：", inAppPurchaseDataBean.getProductName());
                                setPurchased(false, 0, activity.getApplicationContext());
                                // iap逻辑结果1，表示此数据无效
                                // 初始化，提示购买
                                pstate = 1;
                            } else {
                                Log.i("音调检测-已取消：", inAppPurchaseDataBean.getProductName()
                                        + "purchaseState(应该=1)=" + purchaseState);
                                setPurchased(false, 0, activity.getApplicationContext());
                                // iap逻辑结果1，表示此数据无效
                                // 未购买。提示购买
                                pstate = 1;
                            }
                            if (activityHandler != null)
                                Message.obtain(activityHandler, ptype_have_purchased, purchaseState, pstate).sendToTarget();
                        } catch (JSONException error) {
                            Log.e("音调检测-obtainOwnedPurchases：", "解析商品列表错误。");
                            if (activityHandler != null)
                                Message.obtain(activityHandler, ptype_parse_produces_Info_error, 0, 0).sendToTarget();
                            setPurchased(false, 0, activity.getApplicationContext());
                        }
                    }
                } else {
                    // A null result or null record list posts the same parse-error code, but with
                    // arg1 1 so the activity can tell it apart from bad JSON.
                    Log.e("音调检测-obtainOwnedPurchases：", "商品列表为空-没有购买记录。");
                    if (activityHandler != null)
                        Message.obtain(activityHandler, ptype_parse_produces_Info_error, 1, 0).sendToTarget();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Here arg1 1 marks an IapApiException, with its status code in arg2, and arg1 0
                // marks any other exception. This is the opposite of the arg1 meaning used in
                // requestInAppList and purchaseFunction.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    Log.e("音调检测-obtainOwnedPurchases：", "addOnFailureListener；returnCode = " + returnCode);
                    if (activityHandler != null)
                        Message.obtain(activityHandler, ptype_obtainPurchaseInfo_error, 1, returnCode).sendToTarget();
                } else {
                    Log.e("音调检测-obtainOwnedPurchases：", "addOnFailureListener；Other external errors");
                    if (activityHandler != null)
                        Message.obtain(activityHandler, ptype_obtainPurchaseInfo_error, 0, 0).sendToTarget();
                }
            }
        }).addOnCompleteListener(new OnCompleteListener<OwnedPurchasesResult>() {
            @Override
            public void onComplete(Task<OwnedPurchasesResult> task) {
                Log.e("音调检测-obtainOwnedPurchases：", "完成查询-OnCompleteListener。");
                if (activityHandler != null && !isPurchase()) {
                    Message.obtain(activityHandler, ptype_obtainPurchaseInfo_complete, 0, 0).sendToTarget();
                }
            }
        });
    }
}
