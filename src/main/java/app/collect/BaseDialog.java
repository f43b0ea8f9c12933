/*
 * Builds a dialog whose layout comes from getLayoutResId(), fills its icon, title and message, and
 * wires a left button plus an optional right one. The superclass constructor calls
 * getLayoutResId() before any subclass constructor body runs, so implementations may only read the
 * inherited resources field, which is assigned just before. A tap on either button reports the
 * view id to onButtonClickListener, if one is set, and then dismisses the dialog through
 * DialogHelper.
 */
package app.collect;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 模板使用到的dialog
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    public ResourceIds resources;
    public ImageView icon;
    public TextView title;
    /**
     * May stay null; button taps then only dismiss the dialog.
     */
    public OnButtonClickListener onButtonClickListener;

    public BaseDialog(Context context, int iconResId, String title, String content, int leftBtnResId, int rightBtnResId) {
        super(context, ResourceIds.getInstance(context).getStyleId("dialog"));

        // Must be assigned before setContentView, since subclasses read it in getLayoutResId().
        resources = ResourceIds.getInstance(context);

        setContentView(getLayoutResId());
        final TextView btnL = findViewById(resources.getViewId("btn_left"));
        btnL.setText(leftBtnResId);
        btnL.setOnClickListener(this);

        // With a right id of zero or less, the right button gets no text or listener and keeps the
        // visibility the layout gives it.
        if (rightBtnResId > 0) {
            final TextView btnR = findViewById(resources.getViewId("btn_right"));
            btnR.setVisibility(View.VISIBLE);
            btnR.setText(rightBtnResId);
            btnR.setOnClickListener(this);
        }

        // icon
        icon = findViewById(resources.getViewId("icon"));
        icon.setImageResource(iconResId);

        // title
        this.title = findViewById(resources.getViewId("title"));
        this.title.setText(title);

        final TextView msg = findViewById(resources.getViewId("content"));
        msg.setText(content);
    }

    /**
     * @return The layout resource used as the dialog content.
     */
    public abstract int getLayoutResId();

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == resources.getViewId("btn_left") || resId == resources.getViewId("btn_right")) {
            if (onButtonClickListener != null) {
                onButtonClickListener.onButtonClick(v.getId());
            }

            DialogHelper.dismiss(this);
        }
    }

    public interface OnButtonClickListener {
        /**
         * 按钮回调事件
         *
         * @param viewId R.id.
         */
        void onButtonClick(int viewId);
    }
}
