/*
 * Binds each theme package to a row showing its label in either the apply string or the in-use
 * string. On each bind it asks ThemeQuery whether that package's provider is applied, picks text
 * and colour to match, and logs a DialogHelper event with the fromHome flag.
 */
package app.collect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.collect.ThemePackageLister.ThemePackageInfo;

/**
 * Lists theme packages. The theme currently applied is greyed and its row is not clickable. Other
 * rows forward their position to onItemClickListener, which must be set before a tap.
 */
public final class ThemeListAdapter extends RecyclerView.Adapter {
    public OnItemClickListener onItemClickListener;
    ResourceIds resources;
    private List<ThemePackageInfo> items;
    private Context context;
    private boolean fromHome;
    public ThemeListAdapter(Context context, List<ThemePackageInfo> themes, boolean fromHome) {
        this.context = context;
        this.items = themes;
        resources = ResourceIds.getInstance(context);
        this.fromHome = fromHome;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items == null || items.size() <= 0) {
            return 0;
        }
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the row root's XML layout params are not attached.
        View v = View.inflate(viewGroup.getContext(), resources.getLayoutId("theme_item_layout"), null);
        return new ThemeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        final ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
        final ThemePackageInfo info = items.get(pos);

        String tips = context.getString(resources.getStringId("apply_theme"), info.label);

        // Queried on every bind, so the check and the logged event repeat whenever a row is
        // rebound, e.g. on scroll.
        final boolean isUsing = ThemeQuery.isOwnThemeApplied(info.providerAuthority, info.providerMethod);

        viewHolder.titleView.setText(tips);
        if (isUsing) {
            viewHolder.titleView.setTextColor(context.getResources().getColor(resources.getColorId("text_444444_50_alpha")));
            tips = context.getString(resources.getStringId("launcher_is_using"), info.label);
            viewHolder.titleView.setText(tips);
            // Cleared because holders are recycled; a holder that last showed an unused theme
            // would otherwise keep its listener.
            viewHolder.root.setOnClickListener(null);
            viewHolder.root.setClickable(false);
            DialogHelper.trackEvent("" + info.label, "using", fromHome);
        } else {
            viewHolder.titleView.setTextColor(context.getResources().getColor(resources.getColorId("text_dark")));
            DialogHelper.trackEvent("" + info.label, "apply", fromHome);
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos is fixed at bind time, so it refers to the row as it was when last
                    // bound.
                    onItemClickListener.onItemClick(pos);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * Inner class, so it can read the adapter's resources to find its views.
     */
    public final class ThemeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        TextView titleView;

        public ThemeViewHolder(View v) {
            super(v);
            root = v.findViewById(resources.getViewId("ll_theme_item_root"));
            titleView = v.findViewById(resources.getViewId("tv_theme_item_text"));
        }
    }
}
