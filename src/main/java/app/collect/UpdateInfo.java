package app.collect;

/**
 * Parsed from t_update.dat. title, summary, recommend and options may stay null.
 */
public final class UpdateInfo {
	public int version; //current version
    public int forceVersion; //force upgrade version
    public String title;
    public String summary;
    public RecommendInfo recommend;
	public ThemeNoticeFlags options;
}
