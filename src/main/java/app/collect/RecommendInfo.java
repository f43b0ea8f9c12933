package app.collect;

/**
 * The app recommended under "r" in t_update.dat; kept only while its package is not installed.
 */
public final class RecommendInfo {
    public String packageName;
    public String title;
    public String summary;
    public String icon;
    public String banner;
    public String url;
    public String btn;
}
