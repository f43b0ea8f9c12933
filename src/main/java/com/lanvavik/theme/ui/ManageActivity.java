/*
 * Screen with two contact rows and a back button. Each row builds a mailto ACTION_SENDTO intent
 * and passes it to startIntentSafely. That method starts the intent with a slide-in transition
 * when some activity can resolve it, and otherwise shows a DialogHelper dialog. Views, strings and
 * animations are looked up by name through ResourceIds. Leaving by the back button or the back key
 * plays the slide-out pair.
 */
package com.lanvavik.theme.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.collect.DialogHelper;
import app.collect.ResourceIds;
import app.collect.ToastUtil;

public class ManageActivity extends Activity implements View.OnClickListener{
    private LinearLayout             contactLayout;
    private LinearLayout             queryLayout;
    private ImageView                backButton;
    private TextView                 titleView;
    private ResourceIds              resourceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resourceHelper must be set before setContentView and initView, because both resolve ids
        // through it.
        resourceHelper=ResourceIds.getInstance(this.getApplicationContext());
        setContentView(resourceHelper.getLayoutId("activity_manage"));
        initView();
    }
    /**
     *   初始化
     */
    private void initView(){
        contactLayout =  findViewById(resourceHelper.getViewId("ll_manage_contact"));
        queryLayout =  findViewById(resourceHelper.getViewId("ll_query_contact"));
        backButton =  findViewById(resourceHelper.getViewId("iv_manage_back"));
        titleView = findViewById(resourceHelper.getViewId("tv_manage_title"));

        contactLayout.setOnClickListener(this);
        queryLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        titleView.setText(getResources().getString(resourceHelper.getStringId("manage_data")));
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on every click and compared in turn; a view that matches none
        // does nothing.
        int id = view.getId();
        if (id == resourceHelper.getViewId("ll_manage_contact")) {
            startIntentSafely(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@vendor.example")),
                    resourceHelper);
        } else if (id == resourceHelper.getViewId("ll_query_contact")) {
            startIntentSafely(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:request@vendor.example")),
                    resourceHelper);

        } else if (id == resourceHelper.getViewId("iv_manage_back")) {
            finish();
            overridePendingTransition(resourceHelper.getAnimId("window_translate_in"),
                    resourceHelper.getAnimId("window_translate_out"));

        }
    }

    /**
     * 有能处理该意图的应用时启动它，否则给出提示
     */
    private void startIntentSafely(Intent intent, ResourceIds resourceHelper) {
        final PackageManager pm = getPackageManager();
        // Flags 0 list every matching activity; a null or empty list means nothing can handle the
        // mail intent, so the dialog is shown instead.
        final List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos != null && infos.size() > 0) {
            startActivity(intent);
            overridePendingTransition(resourceHelper.getAnimId("window_translate_in_right"),
                    resourceHelper.getAnimId("window_translate_out_left"));
        } else {
            DialogHelper.showNoHandlerDialog(this,resourceHelper);
        }
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly rather than super.onBackPressed, then drops ToastUtil's static
        // toast and toast view before setting the slide-out transition.
        super.finish();
        if(ToastUtil.toast!=null){
            ToastUtil.toast=null;
        }
        if(ToastUtil.toastView!=null){
            ToastUtil.toastView=null;
        }
        overridePendingTransition(resourceHelper.getAnimId("window_translate_in"),
                resourceHelper.getAnimId("window_translate_out"));

    }
}
