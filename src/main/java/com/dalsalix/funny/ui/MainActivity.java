/*
 * Runs the splash screen that starts the app, then hands off to FunnyActivity. onCreate shows a
 * splash image cached by an earlier launch while its stored expiry is still in the future, and
 * makes it clickable when a jump flag is set. If an earlier launch recorded a downloaded update
 * package, the user is asked to install it. Otherwise, or if the user declines, PrepareTask runs
 * in the background: it sets up first-run data, fetches the server config into
 * GlobalDataHelper.INIT_CONFIG, and fills mSettingApi with a new splash image and update package
 * for the next launch. On the UI thread it then starts LoadMessageService and opens the next
 * screen.
 */
package com.dalsalix.funny.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalsalix.funny.R;
import com.dalsalix.funny.base.BaseActivity;
import com.dalsalix.funny.base.BaseApplication;
import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.datastore.PreferencesHelper;
import com.dalsalix.funny.service.LoadMessageService;
import com.dalsalix.funny.toolkits.DialogTools;
import com.dalsalix.funny.toolkits.FLog;
import com.dalsalix.funny.toolkits.JsonTools;
import com.dalsalix.funny.toolkits.NetworkTools;
import com.dalsalix.funny.widget.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 程序入口Activity
 *
 */
public class MainActivity extends BaseActivity
{
    /**
     * 类名，打印log用
     */
    public static final String TAG = "MainActivity";

    /**
     * 线程锁变量
     */
    Object mLock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 加载activity_main界面
        setContentView(R.layout.activity_main);

        // 初始化GlobalDataHelper中public变量
        GlobalDataHelper.mApplication = (BaseApplication) getApplication();

        // The expiry is stored as Unix seconds and compared with the current time in seconds. A
        // stored value of 10000 or less fails the first test, so a never-set expiry skips the
        // splash image.
        int iStartUpImageExpire = mSettingApi.getStartUpImageExpire();
        int iNowTimestamp = (int)(System.currentTimeMillis() / 1000L);
        if (GlobalDataHelper.ISDEBUG) {
            Log.e(TAG, "iStartUpImageExpire:" + iStartUpImageExpire + ",iNowTimestamp:" + iNowTimestamp);
        }

        // 启动图片有有效期，没有过期
        if ((iStartUpImageExpire > 10000)&&(iStartUpImageExpire > iNowTimestamp)) {
            // 读取启动图片本地路径
            String sSplashLoc = mSettingApi.getStartUpImage();
            // 对启动图片文件存在的才加载
            if ((sSplashLoc != null)&&(sSplashLoc.length() > 0)) {
                // 加载启动图片
                ImageView ivSplash = (ImageView) findViewById(R.id.main_image);
                // If the file cannot be decoded, BitmapFactory returns null and the view is
                // cleared instead of showing a stale image.
                Bitmap bmSplash = BitmapFactory.decodeFile(sSplashLoc);
                ivSplash.setImageBitmap(bmSplash);

                // The listener is only attached when the jump flag is positive. The jump URL is
                // read from settings when the user clicks, not when the listener is attached.
                if (mSettingApi.getStartUpImageJump() > 0) {
                    ivSplash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String sJumpUrl = mSettingApi.getStartUpImageJumpUrl();

                            // The stat key ends with the stored expiry value, so clicks on splash
                            // images with different expiries are logged under different keys.
                            FLog.SendStatLog(GlobalDataHelper.IMEI,"MainActivity.splash." + mSettingApi.getStartUpImageExpire());

                            if ((sJumpUrl != null)&&(sJumpUrl.length() > 0)) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(sJumpUrl);
                                intent.setData(content_url);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Aims the intent at the stock browser first. If the package
                                // manager cannot resolve that component, clearing it leaves an
                                // implicit VIEW intent, and the system picks any app that handles
                                // the URL.
                                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                // 没有系统浏览器时交给默认浏览器打开
                                if (null == mContext.getPackageManager().resolveActivity(intent, 0)) {
                                    intent.setComponent(null);
                                }
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
            }
        }

        // 需要升级，提示升级对话框，选成功则进行安装
        if (true == mSettingApi.getCanUpdate()) {
            // Accepting starts the installer, clears the update flag so the prompt does not
            // return, and finishes. PrepareTask never runs on this path, so no next screen opens.
            CustomDialog.OnClickListener positiveListener = new CustomDialog.OnClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    installUpdateApk();
                    mSettingApi.setNoUpdate();
                    finish();
                }
            };
            // Declining continues normal startup. The update flag stays set, so the same prompt
            // appears again on the next launch.
            CustomDialog.OnClickListener negativeListener = new CustomDialog.OnClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    PrepareTask task = new PrepareTask();
                    task.execute(new Integer[] { 0 });
                }
            };
            DialogTools.confirm(mContext, getResources().getString(R.string.update_prompt),
                    getResources().getString(R.string.update_content), positiveListener, negativeListener);
        }
        // 不需要升级，直接跳转运行
        else {
            PrepareTask task = new PrepareTask();
            task.execute(new Integer[] { 0 });
        }
    }

    /**
     * 启动LoadMessageService后台服务，并传入启动config信息
     *
     * @param context : 上下文
     */
    public static void startBackgroundService(Context context) {
        // Static so any Context can start the service. The config is sent as its JSON text, or as
        // null when the startup fetch failed or the server reported an error. The intent carries
        // whatever INIT_CONFIG holds at call time, so it must run after getConfigData.
        Intent next = new Intent(context, LoadMessageService.class);
        next.putExtra("STARTUP_METHOD", "AUTO");
        next.putExtra("init_config", (null == GlobalDataHelper.INIT_CONFIG) ? null : GlobalDataHelper.INIT_CONFIG.toString());
        context.startService(next);
    }

    /**
     * 简单安装apk
     */
    private void installUpdateApk() {
        // 读取本地apk下载路径，并变换成绝对路径
        String sLocalApkFile = mSettingApi.getUpdateApkFile();
        // Settings hold a relative name, which is resolved to an absolute path here, the same way
        // the download thread resolves it.
        String sAbsApkFile = FileIOHelper.GetAbsFileName(sLocalApkFile);
        // 文件存在则安装新版本
        File apkfile = new File(sAbsApkFile);
        // When the file is absent nothing is launched, but the positive listener still clears the
        // update flag and finishes.
        if (apkfile.exists()) {
            // 升级
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * 获取启动图片，登陆初始化config信息时得到启动图片信息
     * ，本函数检查本地是否缓存了启动图片
     * ，若有则记下新的设置后返回，否则尝试下载该图片。
     *
     * @param sImageUrl:启动图片url
     * @param iImageExpire:启动图片过期时间
     * @param iImageJump:点击图片是否跳转
     * @param sImageJumpUrl:点击图片跳到网页
     */
    private void getStartUpImage(String sImageUrl, int iImageExpire, int iImageJump, String sImageJumpUrl)
    {
        // Gives at most two download attempts.
        int retrycount = 2;

        // 查看本地文件中是否有启动图片文件
        String sLocalImageFileName = GlobalDataHelper.getLocalImageFileName(sImageUrl);
        // The local file name is derived from the image URL. A cached hit skips the network but
        // still rewrites the expiry and jump settings with the new values.
        if (true == FileIOHelper.IsFileExist(sLocalImageFileName)) {
            mSettingApi.setStartUpImage(FileIOHelper.GetAbsFileName(sLocalImageFileName), iImageExpire, iImageJump, sImageJumpUrl);
            return;
        }

        int iRet = -1;
        int downloadRetry = 0;
        // 尝试2次下载新图片
        // 仅在本地没有该图片时才进行下载
        while(downloadRetry < retrycount) {
            // 从服务器端下载图片文件
            iRet = NetworkTools.HttpGet(sImageUrl, FileIOHelper.GetAbsFileName(sLocalImageFileName));
            // HttpGet returns 0 on success. If both attempts fail, the settings are left untouched
            // and the previously stored splash image stays in effect.
            if (iRet == 0) {
                // 将图片文件存放到配置文件中，后续启动可以跳过直接使用本地图片
                mSettingApi.setStartUpImage(FileIOHelper.GetAbsFileName(sLocalImageFileName), iImageExpire, iImageJump, sImageJumpUrl);
                return;
            } else {
                Log.e(TAG, "getStartUpImage::download image fail:" + sImageUrl);
                downloadRetry++;
            }
        }
    }

    /**
     * 联网读取初始config信息，config给出启动图片地址，升级包地址，服务器时间等信息。
     * 服务器时间是后续发布信息排期的基准。
     * 另外，如果联网读取config信息失败，则程序以本地时间作为服务器时间。
     *
     * 需要存放到全局GlobalDataHelper.INIT_CONFIG中。
     *
     */
    private void getConfigData() {
        // 从服务器下载config数据
        int serverCurTime = -1;
        // Sends a POST with a fixed "version" parameter and a 5000 timeout argument. A null reply
        // is treated as no network.
        String sUrl = GlobalDataHelper.GetConfigUrl();
        Map<String, String> mapUrlParams = new Hashtable<String, String>();
        mapUrlParams.put("version", "1.0.0");
        String sResponse = NetworkTools.UploadTextByHttpPost(sUrl, mapUrlParams, 5000);
        Log.d("MainActivity", "sResponse:" + sResponse);
        // Without a reply, the device clock becomes the server time, and INIT_CONFIG keeps
        // whatever it held before.
        if (null == sResponse) {
            Log.e("MainActivity", "sResponse is null, network maybe invalid!");
            serverCurTime = (int)(System.currentTimeMillis() / 1000L);
        } else {
            JSONObject respObject = null;
            int server_time = -1;
            respObject = JsonTools.ParseToJsonFromString(sResponse);
            if (respObject != null) {
                try {
                    // server_time is read before retcode, so an error reply still supplies the
                    // server time.
                    server_time = respObject.getInt("server_time");
                    serverCurTime = server_time;
                    int retcode = respObject.getInt("retcode");
                    if (retcode != 0) {
                        // On a server error the config is cleared and the timestamp is set here,
                        // because the early return skips the call at the end of the method.
                        GlobalDataHelper.INIT_CONFIG = null;
                        Log.e(TAG, "app_startup_init, server error!");
                        mApplication.setServerTimestamp(serverCurTime);
                        return;
                    }
                    else {
                        // Stored before the nested keys are read. If any later key is missing, the
                        // JSONException is caught: INIT_CONFIG stays set, but the server time is
                        // replaced by the device clock.
                        GlobalDataHelper.INIT_CONFIG = respObject;
                        // 获取启动图片
                        JSONObject oConfig = GlobalDataHelper.INIT_CONFIG.getJSONObject("config");
                        int iStartUpPicUpdate = oConfig.getInt("startup_pic_update");
                        if (iStartUpPicUpdate > 0) {
                            String sStartUpPicUrl = oConfig.getString("startup_pic_url");
                            int iStartUpPicExpire = oConfig.getInt("startup_pic_expire");
                            int iStartUpPicJump = oConfig.getInt("startup_pic_jump");
                            String sStartUpPicJumpUrl = oConfig.getString("startup_pic_jump_url");
                            // Runs on this background thread, so a splash download lengthens
                            // preparation. This screen has already drawn its image, so the new one
                            // is only used on a later launch.
                            getStartUpImage(sStartUpPicUrl, iStartUpPicExpire, iStartUpPicJump, sStartUpPicJumpUrl);
                        }

                        // 有版本升级
                        if (oConfig.getInt("app_update") > 0) {
                            String sDownloadUrl = oConfig.getString("app_update_url");
                            int iVersionCode = 2390;

                            // The package download runs on its own thread so it does not delay
                            // startup. Its result is only recorded in settings, and the install
                            // prompt appears on a later launch.
                            new Thread(new GetUpdatePackageThread(sDownloadUrl, iVersionCode)).start();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    serverCurTime = (int)(System.currentTimeMillis() / 1000L);
                }
            }
            else {
                serverCurTime = (int)(System.currentTimeMillis() / 1000L);
            }
        }
        mApplication.setServerTimestamp(serverCurTime);
    }

    /**
     * 判断是否第一次运行，如果是进行数据库初始化，不然置位.
     * 第一次运行生成设备ID，并发统计日志到后台
     */
    private void initEnvironment() {

        PreferencesHelper oPfrHelper = new PreferencesHelper(this);
        // A missing preference means this is the first run. The device ID read next is likewise
        // null until it is generated below.
        String firstRunValue = oPfrHelper.getValue("APP_FIRST_RUN");
        try {
            GlobalDataHelper.IMEI = oPfrHelper.getValue("APP_DEVICE_ID");
            if (GlobalDataHelper.ISDEBUG) {
                Log.e(TAG, "imei:" + GlobalDataHelper.IMEI);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (firstRunValue == null) {
            try {// init db
                mApplication.getDBServiceInstance().initDB();
                // The first-run flag is written only after initDB succeeds, so if initDB throws,
                // the next launch tries the database setup again.
                oPfrHelper.setValue("APP_FIRST_RUN", "no");
                // Math.random()*10000 truncates to 0..9999, so the ID is the current milliseconds,
                // an underscore and that number, for example "<millis>_4821".
                int iMagicNum = (int)(Math.random() * 10000);
                String sDeviceID = (System.currentTimeMillis() + "_" + iMagicNum);
                oPfrHelper.setValue("APP_DEVICE_ID", sDeviceID);
                GlobalDataHelper.IMEI = sDeviceID;
                FLog.SendStatLog(GlobalDataHelper.IMEI, "MainActivity.first_run");
            } catch (Exception e) {
                Log.e(TAG, "first time run exception!");
                e.printStackTrace();
            }
        }
        else {
            if (GlobalDataHelper.ISDEBUG) {
                FLog.SendStatLog(GlobalDataHelper.IMEI,"MainActivity.test");
            }
        }
    }

    private void doPrepare()
    {
        // Measures only environment setup and the config fetch, including any synchronous splash
        // download.
        long begin = System.currentTimeMillis();

        // 初始化信息，初始化IMEI相关信息
        initEnvironment();

        // 获取启动config
        getConfigData();

        long end = System.currentTimeMillis();

        try
        {
            // 准备过快时让启动页多停留一会
            if((end - begin) < 1000)
            {
                synchronized (mLock)
                {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void goNextActivity()
    {
        Intent next = new Intent(this, FunnyActivity.class);
        // Swaps the default transition for a fade between the two screens.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

        this.startActivity(next);

        // Finishing removes the splash from the back stack, so pressing back in FunnyActivity does
        // not return here.
        finish();
    }

    /**
     * doInBackground runs the blocking setup off the UI thread. onPostExecute then runs on the UI
     * thread, which fixes the order: environment, config, background service, next screen.
     */
    class PrepareTask extends AsyncTask<Integer, Integer, String>
    {
        @Override protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override protected String doInBackground(Integer... params)
        {
            doPrepare();

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {

            // 开启service
            startBackgroundService(mContext);

            // 到FunnyActivity页面
            goNextActivity();

            super.onPostExecute(result);
        }
    }

    /**
     * 获取升级包线程内部类
     */
    public class GetUpdatePackageThread implements Runnable {

        /**
         * Both values are set once by the constructor, before the thread is started.
         */
        private String mDownloadUrl = null;
        private int mVersionCode = 0;

        public GetUpdatePackageThread(String url, int versionCode) {
            this.mDownloadUrl = url;
            this.mVersionCode = versionCode;
        }

        @Override
        public void run() {

            if (GlobalDataHelper.ISDEBUG) {
                Log.e("GetUpdatePackageThread", "GetUpdatePackageThread is running");
            }

            // 查看本地是否已有升级包文件
            String sLocalApkFileName = GlobalDataHelper.getLocalApkFileName(mDownloadUrl);
            String sAbsApkFileName = FileIOHelper.GetAbsFileName(sLocalApkFileName);

            File file = new File(sAbsApkFileName);
            if (true == file.exists()) {
                Log.e(TAG, "GetUpdatePackageThread, do not need download because file exists, url:" + mDownloadUrl);
                return;
            }

            // 尝试2次下载升级包
            int iRet = -1;
            int downloadRetry = 0;
            // At most two attempts. A return value of 0 ends the loop as a success.
            while (downloadRetry < 2) {
                // 下载安装包到SDCARD
                iRet = NetworkTools.HttpGet(mDownloadUrl, sAbsApkFileName);

                if (iRet == 0) {
                    // 成功
                    break;
                } else {
                    // 从服务器端下载升级包失败
                    Log.e(TAG, "GetUpdatePackageThread NetworkTools.HttpGet fail, iRet:" + iRet);
                    downloadRetry++;
                    continue;
                }
            }
            // After two failures nothing is recorded, so no install prompt will appear.
            if (iRet != 0) {
                return;
            }

            // 赋予权限：安装程序可读，其他应用不可改
            String[] command = {"chmod", "644", sAbsApkFileName };
            ProcessBuilder builder = new ProcessBuilder(command);
            try {
                Process oProcess = builder.start();
                oProcess.waitFor();
                oProcess.destroy();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }

            // 设置更新apk路径信息
            mSettingApi.setCanUpdate();
            mSettingApi.setUpdateApkFile(sLocalApkFileName);
            if (GlobalDataHelper.ISDEBUG) {
                Log.e(TAG, "get update apk success!");
            }
            return;
        }
    }
}
