/*
 * Full-width dialog anchored at the bottom, using the window animation style named
 * dialog_translate_anim. Its extra close button dismisses through DialogHelper without calling
 * onButtonClickListener, unlike the two standard buttons.
 */
package app.collect;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public final class UpdateDialog extends BaseDialog {
    public UpdateDialog(Context context, int iconResId, String title, String content, int leftBtnResId, int rightBtnResId) {
        super(context, iconResId, title, content, leftBtnResId, rightBtnResId);
        getWindow().setWindowAnimations(resources.getStyleId("dialog_translate_anim"));
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final View btn = this.findViewById(resources.getViewId("btn_close"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.dismiss(UpdateDialog.this);
            }
        });
    }

    @Override
    public final int getLayoutResId() {
        // Read from the BaseDialog constructor, which sets resources first.
        return resources.getLayoutId("grow_from_bottom_update");
    }
}
