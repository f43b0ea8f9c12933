/*
 * Centred dialog at seven eighths of the screen width, whose icon is stretched to that width and
 * half as tall, with the title hidden. It looks up a DiffusionBgLayout in its layout and sets its
 * colour. startDiffusionAnimation() later sizes that view and, on the first call only, builds and
 * starts an animator with update and animator listeners made on the same view.
 */
package app.collect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.lanvavik.theme.ui.DiffusionBgLayout;
import com.lanvavik.theme.ui.DiffusionBgUpdateListener;
import com.lanvavik.theme.ui.DiffusionBgAnimatorListener;

public final class DiffusionDialog extends BaseDialog {
    public DiffusionBgLayout diffusionBg;

    public DiffusionDialog(Context context, int iconResId, String title, String content,
                           int leftBtnResId, int rightBtnResId) {
        super(context, iconResId, title, content, leftBtnResId, rightBtnResId);
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(screenWidth * 7 / 8, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 调整icon大小
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
        // Integer arithmetic, e.g. a 1080 px screen gives an icon 945 px wide and 472 px tall.
        lp.height = screenWidth * 7 / 8 / 2;
        lp.width = screenWidth * 7 / 8;
        icon.setLayoutParams(lp);
        this.title.setVisibility(View.GONE);

        // 初始化扩散UI
        diffusionBg = (DiffusionBgLayout) findViewById(resources.getViewId("diffusion_bg_layout"));
        diffusionBg.setColor(0x990000ff);
    }

    @Override
    public final int getLayoutResId() {
        // Read from the BaseDialog constructor, before this class's constructor body runs.
        return resources.getLayoutId("grow_from_bottom_dialog");
    }

    public final void startDiffusionAnimation() {
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Half the dialog width: 1080 px gives 472 px, and a density of 3 makes the height 132 px
        // and the radius 236.
        final int width = dm.widthPixels * 7 / 16;
        final int height = (int) (44 * dm.density);

        diffusionBg.viewWidth = width;
        diffusionBg.viewHeight = height;
        diffusionBg.radius = diffusionBg.viewWidth / 2;
        // The animator is created and started only once
        if (diffusionBg.animator == null) {
            diffusionBg.animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            diffusionBg.animator.setDuration(1000L);
            diffusionBg.animator.setStartDelay(500L);
            diffusionBg.animator.setInterpolator(new DecelerateInterpolator());
            // One repeat, so the 1.0 to 0.0 sweep runs twice, the first after a 500 ms delay.
            diffusionBg.animator.setRepeatCount(1);
            diffusionBg.animator.addUpdateListener(new DiffusionBgUpdateListener(diffusionBg));
            diffusionBg.animator.addListener(new DiffusionBgAnimatorListener(diffusionBg));
            diffusionBg.animator.start();
        }
    }
}
