/*
 * Holds one description entry: a title, a text and two int icon values, set in the constructor and
 * changeable through setters.
 */
package com.solvano.heyfive.model;

public class VipDescModel {
    private String title;
    private String desc;
    private int smallIcon;
    private int bigIcon;

    /**
     * Arguments follow field order, smallIcon before bigIcon; swapping the two ints still
     * compiles, so callers must keep the order.
     */
    public VipDescModel(String title, String desc, int smallIcon, int bigIcon) {
        this.title = title;
        this.desc = desc;
        this.smallIcon = smallIcon;
        this.bigIcon = bigIcon;
    }

    public int getBigIcon(){
        return bigIcon;
    }
    public String getDesc(){
        return desc;
    }
    public int getSmallIcon(){
        return smallIcon;
    }
    public String getTitle(){
        return title;
    }
    public void setBigIcon(int bigIcon) {
        this.bigIcon = bigIcon;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }
    public void setTitle(String title){
        this.title = title;
    }
}
