/*
 * Serializable model of one row in a navigation menu: a key, an icon resource, label text, an
 * optional hint message, a flag for a small dot badge, and a divider style. The five-argument
 * constructor fills every field except hintMessage, which stays null until setHintMessage is
 * called. The divider style is meant to hold one of the STYLE_SHOW_LINE_* constants.
 */
package com.alroren.lockmanager.model.entity;

import java.io.Serializable;

public class Me implements Serializable{

    private static final long serialVersionUID = 1L;//用于序列化和反序列化时的验证
    /**
     * These three values are the only divider styles defined here; setDividerLineStyle accepts any
     * int without checking it against them.
     */
    public static final int STYLE_SHOW_LINE_BOLD = 1;//显示加粗线条
    public static final int STYLE_SHOW_LINE_NORMAL= 2;//显示普通线条
    public static final int STYLE_SHOW_LINE_NONE= 3;//不显示线条

    /**
     * Row identifier; nothing in this class keeps keys unique across rows.
     */
    private int key;
    private int icon;//图标
    private String navigationText;//导航文字
    private String hintMessage;//消息提示文字
    private boolean isShowCiclePoint;//是否显示小圆点
    private int dividerLineStyle;//分割线样式

    /**
     * Leaves every field at its default of 0, false or null, so dividerLineStyle is 0, which
     * matches none of the three style constants.
     */
    public Me(){}

    public Me(int key, String navigationText, int icon, boolean isShowCiclePoint, int dividerLineStyle){
        this.navigationText=navigationText;
        this.key=key;
        this.icon=icon;
        this.isShowCiclePoint=isShowCiclePoint;
        this.dividerLineStyle=dividerLineStyle;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getNavigationText() {
        return navigationText;
    }

    public void setNavigationText(String navigationText) {
        this.navigationText = navigationText;
    }

    public boolean isShowCiclePoint() {
        return isShowCiclePoint;
    }

    public void setShowCiclePoint(boolean showCiclePoint) {
        isShowCiclePoint = showCiclePoint;
    }

    public int getDividerLineStyle() {
        return dividerLineStyle;
    }

    public void setDividerLineStyle(int dividerLineStyle) {
        this.dividerLineStyle = dividerLineStyle;
    }

    public String getHintMessage() {
        return hintMessage;
    }

    public void setHintMessage(String hintMessage) {
        this.hintMessage = hintMessage;
    }
}
