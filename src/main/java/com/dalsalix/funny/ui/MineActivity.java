/*
 * Shows the "mine" tab: a menu of feedback, user protocol, business cooperation and about-us
 * entries, each of which logs a stat event before acting, plus an optional ad image. The ad is
 * driven by the config that MainActivity fetched into GlobalDataHelper.INIT_CONFIG. initAds hides
 * the image and starts GetContentImageTask with mThreadHandler, and the handler shows or hides the
 * image depending on the message code it receives. The jump URL travels in the view's tag to the
 * click listener.
 */
package com.dalsalix.funny.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dalsalix.funny.R;
import com.dalsalix.funny.base.BaseActivity;
import com.dalsalix.funny.business.api.GetContentImageTask;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.toolkits.DialogTools;
import com.dalsalix.funny.toolkits.FLog;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MineActivity extends BaseActivity {
    public static final String TAG = "MineActivity";

    private GifImageView ivImage;

    public static final int GET_IMAGE_SUC = 3;
    public static final int GET_IMAGE_FAIL = 4;

    /**
     * 处理广告图片加载结果
     */
    public Handler mThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_IMAGE_SUC:
                    ivImage.setVisibility(View.VISIBLE);
                    break;
                case GET_IMAGE_FAIL:
                    ivImage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup shares one try block. An exception at any step skips the steps after it, and
        // the screen stays partly set up.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.mine);

            ivImage = (GifImageView) findViewById(R.id.ad_image);
            initMenu();
            initBottomMenu(4);
            initAds();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    private void initMenu()
    {
        // 反馈与建议
        View vFeedback = findViewById(R.id.feedback_and_advise_container);
        View.OnClickListener feedbackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.SendStatLog(GlobalDataHelper.IMEI,"MineActivity.feedback");
                Intent next = new Intent(mContext, FeedbackActivity.class);
                mContext.startActivity(next);
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            }
        };
        vFeedback.setOnClickListener(feedbackClickListener);

        // 用户协议
        View vUserProtocol = findViewById(R.id.user_protocol_container);
        View.OnClickListener userProtocolClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FLog.SendStatLog(GlobalDataHelper.IMEI, "MineActivity.user_protocol");
                    // When INIT_CONFIG is null, the fixed default address is used. If the config
                    // exists but has no user_protocol_url, getString throws and the click only
                    // prints the stack trace.
                    JSONObject oConfig = (null == GlobalDataHelper.INIT_CONFIG) ? null : GlobalDataHelper.INIT_CONFIG.getJSONObject("config");
                    String sUrl = "http://www.site.example/contract.html";
                    if (oConfig != null) {
                        sUrl = oConfig.getString("user_protocol_url");
                    }

                    Intent next = new Intent(mContext, WebActivity.class);
                    next.putExtra("url", sUrl);
                    mContext.startActivity(next);
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        vUserProtocol.setOnClickListener(userProtocolClickListener);

        // 商务合作
        View vBusinessCooperation = findViewById(R.id.business_cooperation_container);
        View.OnClickListener busiCoopClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FLog.SendStatLog(GlobalDataHelper.IMEI, "MineActivity.cooperation");
                    // Shows a plain alert built from string resources. Any failure is only
                    // printed.
                    DialogTools.alert(mContext, getResources().getString(R.string.business_cooperation),
                            getResources().getString(R.string.business_cooperation_detail));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        vBusinessCooperation.setOnClickListener(busiCoopClickListener);

        // 关于我们
        View vAboutUs = findViewById(R.id.about_us_entry_container);
        View.OnClickListener abUsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FLog.SendStatLog(GlobalDataHelper.IMEI, "MineActivity.about_us");
                    DialogTools.alert(mContext, getResources().getString(R.string.about_us),
                            getResources().getString(R.string.about_us_detail));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        vAboutUs.setOnClickListener(abUsClickListener);
    }

    /**
     * 按config加载广告图片，点击跳到广告网页
     */
    private void initAds() {
        try {
            // A null INIT_CONFIG or a missing key throws here, which the catch below handles, so
            // no ad is set up.
            JSONObject oConfig = GlobalDataHelper.INIT_CONFIG.getJSONObject("config");

            int adSwitch = oConfig.getInt("mine_ad_switch");

            // With the switch at 0, the image keeps its layout-defined visibility and gets no
            // click listener.
            if (adSwitch == 0) { return; }

            String sAdPicUrl = oConfig.getString("mine_ad_pic_url");
            String sAdPicJumpUrl = oConfig.getString("mine_ad_jump_url");

            // Hidden until the image task reports success through the handler.
            ivImage.setVisibility(View.GONE);

            // The tag holds the jump URL, and the click listener reads it back from the clicked
            // view.
            ivImage.setTag(sAdPicJumpUrl);

            GetContentImageTask getImageTask = new GetContentImageTask(sAdPicUrl, ivImage,
                    mThreadHandler);
            // Runs asynchronously. The result arrives later as a message to mThreadHandler.
            getImageTask.execute();

            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FLog.SendStatLog(GlobalDataHelper.IMEI,"MineActivity.ads");

                    Intent next = new Intent(mContext, WebActivity.class);
                    // Casts the tag set in initAds. The listener sees whatever tag the view holds
                    // at click time.
                    String sJumpUrl = (String) view.getTag();
                    next.putExtra("url", sJumpUrl);
                    mContext.startActivity(next);
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "initAds Exception:" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
