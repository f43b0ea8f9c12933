/*
 * On/off switches that UpdateChecker reads from the update file's "a" object.
 */
package app.collect;

/**
 * 定义成是否显示相应UI的开关
 */
public final class ThemeNoticeFlags {
    public boolean banner;
    public boolean backHome;
    public boolean appExit;
    public boolean appEnter;
}
