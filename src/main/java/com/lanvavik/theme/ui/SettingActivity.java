/*
 * Settings screen whose rows open the privacy policy, the user agreement and data management, and
 * toggle the user-experience plan flag kept in ThemeManager. Opening the screen logs event
 * 67240565. Opening each linked screen, or confirming the plan off, logs 67262581 to the "default"
 * tracker with a type_s naming the action. Turning the plan off goes through a confirm popup that
 * dims the window through setWindowAlpha, and PopupDismissListener restores full brightness
 * however the popup closes.
 */
package com.lanvavik.theme.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.collect.Analytics;
import app.collect.ResourceIds;
import app.collect.ThemeManager;
import app.collect.UrlProvider;

public class SettingActivity extends Activity implements View.OnClickListener{
    private  static final String TAG = "SettingActivity";
    private LinearLayout manageLayout;
    private LinearLayout userAgreementLayout;
    private LinearLayout privacyPolicyLayout;
    private LinearLayout userExperienceLayout;
    private LinearLayout settingBackLayout;
    ImageView userSwitchIcon;
    private ImageView backIcon;
    /**
     * Null until the first confirm-popup request, then kept and reused for the life of the
     * activity.
     */
    PopupWindow lockDialog;
    ResourceIds        resourceHelper;

    /**
     * Sets the alpha of the whole window, 0.6 while the popup shows and 1 afterwards;
     * FLAG_DIM_BEHIND is added on every call and is not cleared here.
     */
    final void setWindowAlpha(Float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 设置背景黑暗度
        getWindow().setAttributes(params);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resourceHelper=ResourceIds.getInstance(this.getApplicationContext());
        setContentView(resourceHelper.getLayoutId("theme_setting"));
        // resourceHelper must exist before initData, which resolves every view id through it.
        initData();
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(resourceHelper.getAnimId("window_translate_in"),
                resourceHelper.getAnimId("window_translate_out"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        // Ids are resolved by name per click. The privacy and agreement branches differ only in
        // type_s, the fromSource extra (1 vs 0) and the UrlProvider key (7 vs 9) handed to
        // WebViewActivity.
        if (v.getId() == resourceHelper.getViewId("rl_privacy_policy")) {
            bundle = new Bundle();
            bundle.putString("name_s", "setting_page");
            bundle.putString("type_s", "privacy_policy");
            Analytics.getTracker("default").logEvent(67262581, bundle);

            Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
            intent.putExtra("fromSource", 1);
            intent.putExtra("urlString", UrlProvider.getUrl(SettingActivity.this, 7));
            SettingActivity.this.startActivity(intent);
            overridePendingTransition(resourceHelper.getAnimId("window_translate_in_right"),
                    resourceHelper.getAnimId("window_translate_out_left"));
        } else if (v.getId() == resourceHelper.getViewId("rl_user_agreement")) {
            bundle = new Bundle();
            bundle.putString("name_s", "setting_page");
            bundle.putString("type_s", "user_agreement");
            Analytics.getTracker("default").logEvent(67262581, bundle);

            Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
            intent.putExtra("fromSource", 0);
            intent.putExtra("urlString", UrlProvider.getUrl(SettingActivity.this, 9));
            SettingActivity.this.startActivity(intent);
            overridePendingTransition(resourceHelper.getAnimId("window_translate_in_right"),
                    resourceHelper.getAnimId("window_translate_out_left"));
        } else if (v.getId() == resourceHelper.getViewId("iv_user_switch") || v.getId()==resourceHelper.getViewId("rl_user_experience")) {
            // Turning the plan off needs confirmation in a popup; turning it on takes effect at
            // once, with no dialog and no event.
            if(ThemeManager.isEnabled()){
                // A fresh layout is inflated on every click, and its title, message and buttons
                // are filled in below.
                View layout = LayoutInflater.from(SettingActivity.this).inflate(resourceHelper.getLayoutId("custom_dialog"), null);
                // The popup is created only on the first click, wrapping the layout inflated then,
                // and is reused afterwards. Outside touches and focus let it close without a
                // button. The window is dimmed to 0.6 just before it shows.
                if (lockDialog == null) {
                    lockDialog = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lockDialog.setOutsideTouchable(true);//设置可允许在外点击消失
                    lockDialog.setFocusable(true);
                }
                //设置背景昏暗度为多大
                setWindowAlpha(0.6f);
                TextView tvLockTitle=layout.findViewById(resourceHelper.getViewId("lock_dialog_title"));
                TextView tvLockText=layout.findViewById(resourceHelper.getViewId("lock_dialog_message"));
                TextView cancelBtn=layout.findViewById(resourceHelper.getViewId("tv_btn_left"));
                TextView sureBtn=layout.findViewById(resourceHelper.getViewId("tv_btn_right"));
                tvLockTitle.setText(getResources().getString(resourceHelper.getStringId("whether_authorization")));
                tvLockText.setText(getResources().getString(resourceHelper.getStringId("authorization_explain")));
                //左侧按钮：关闭弹窗并切换用户体验计划开关
                cancelBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(lockDialog!=null){
                            lockDialog.dismiss();
                            setWindowAlpha(1f);
                        }
                        boolean isEnable;
                        // The flag is read again at click time, so the switch flips whichever way
                        // it stands then; only the off direction logs the user_plan event.
                        if (ThemeManager.isEnabled()) {
                            userSwitchIcon.setBackgroundResource(resourceHelper.getDrawableId("user_close"));
                            isEnable = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("name_s", "setting_page");
                            bundle.putString("type_s", "user_plan");
                            Analytics.getTracker("default").logEvent(67262581, bundle);
                        } else {
                            userSwitchIcon.setBackgroundResource(resourceHelper.getDrawableId("user_open"));
                            isEnable = true;
                        }
                        // ThemeManager keeps the flag; the icon was already updated above to match
                        // the new value.
                        ThemeManager.setEnabled(isEnable);
                    }
                });
                //右侧按钮：仅关闭弹窗
                sureBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(lockDialog!=null){
                            lockDialog.dismiss();
                            setWindowAlpha(1f);
                        }
                    }
                });
                // Set on every show. It catches outside-touch and back-key dismissals, which no
                // button listener sees, and repeats the alpha reset the buttons already do.
                lockDialog.setOnDismissListener(new SettingActivity.PopupDismissListener());
                lockDialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }else{
                userSwitchIcon.setBackgroundResource(resourceHelper.getDrawableId("user_open"));
                ThemeManager.setEnabled(true);
            }
        } else if (v.getId() == resourceHelper.getViewId("ll_setting_back") || v.getId()==resourceHelper.getViewId("iv_setting_back")) {
            // The finish override already plays this same pair, and the call below sets it again.
            finish();
            overridePendingTransition(resourceHelper.getAnimId("window_translate_in"),
                    resourceHelper.getAnimId("window_translate_out"));
        } else if (v.getId()==resourceHelper.getViewId("rl_manage")){
            bundle = new Bundle();
            bundle.putString("name_s", "setting_page");
            bundle.putString("type_s", "data_manage");
            Analytics.getTracker("default").logEvent(67262581, bundle);
            // Logs data_manage, then opens ManageActivity with a slide-in from the right.
            startActivity(new Intent(SettingActivity.this, ManageActivity.class));
            overridePendingTransition(resourceHelper.getAnimId("window_translate_in_right"),
                    resourceHelper.getAnimId("window_translate_out_left"));
        }
    }
    /**
     * Declared as an inner class so it can call the activity's setWindowAlpha.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    }

    /**
     * 初始化数据和视图
     */
    private void initData() {
        userExperienceLayout =  findViewById(resourceHelper.getViewId("rl_user_experience"));
        privacyPolicyLayout = findViewById(resourceHelper.getViewId("rl_privacy_policy"));
        userAgreementLayout =  findViewById(resourceHelper.getViewId("rl_user_agreement"));
        manageLayout = findViewById(resourceHelper.getViewId("rl_manage"));
        userSwitchIcon = findViewById(resourceHelper.getViewId("iv_user_switch"));
        settingBackLayout= findViewById(resourceHelper.getViewId("ll_setting_back"));
        backIcon=findViewById(resourceHelper.getViewId("iv_setting_back"));

        userExperienceLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        manageLayout.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);
        userSwitchIcon.setOnClickListener(this);
        settingBackLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        // The icon shows the stored flag every time the screen is created.
        if (ThemeManager.isEnabled()){
            userSwitchIcon.setBackgroundResource(resourceHelper.getDrawableId("user_open"));
        }else{
            userSwitchIcon.setBackgroundResource(resourceHelper.getDrawableId("user_close"));
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "setting_page");
        // Page-view event carrying name_s only, with no type_s.
        Analytics.getTracker("default").logEvent(67240565, bundle);
    }

}
