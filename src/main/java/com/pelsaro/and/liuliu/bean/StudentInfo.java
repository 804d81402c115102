/*
 * Holds one student's task record: flags, counts, prices, claim times and targets per task, plus
 * profile fields. Every field is private with a plain getter and setter, and StudentAwardAdapter
 * reads the uid, the three flags and the three times.
 */
package com.pelsaro.and.liuliu.bean;

import java.io.Serializable;

public class StudentInfo implements Serializable {
    private String uid;
    /**
     * StudentAwardAdapter treats "0" as unfinished and any other value as finished; the same holds
     * for dy_flag and ks_flag.
     */
    private String wd_flag;//提现任务是否完成
    private String dy_flag;//抖音任务是否完成
    /**
     * Same meaning as dy_flag, shown in the adapter's ks cell.
     */
    private String ks_flag;
    private String headImg;//头像地址
    private String nickname;//昵称
    private int dynum;
    private int ksnum;
    /**
     * Kept as a string, unlike the long claim times below.
     */
    private String master_time;
    private double wdPrice;
    private double dyPrice;
    private double ksPrice;
    /**
     * A value of 0 means not yet claimed and shows 待领取; other values are seconds, which
     * StudentAwardAdapter multiplies by 1000 before formatting.
     */
    private long wdtime;//提现领取时间戳（秒）
    private long dytime;//抖音领取时间戳（秒）
    /**
     * Same seconds convention as dytime, with 0 shown as 待领取 in the adapter.
     */
    private long kstime;
    private int dyTarget;
    private int ksTarget;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getWd_flag() {
        return wd_flag;
    }

    public void setWd_flag(String wd_flag) {
        this.wd_flag = wd_flag;
    }

    public String getDy_flag() {
        return dy_flag;
    }

    public void setDy_flag(String dy_flag) {
        this.dy_flag = dy_flag;
    }

    public String getKs_flag() {
        return ks_flag;
    }

    public void setKs_flag(String ks_flag) {
        this.ks_flag = ks_flag;
    }

    public int getDynum() {
        return dynum;
    }

    public void setDynum(int dynum) {
        this.dynum = dynum;
    }

    public int getKsnum() {
        return ksnum;
    }

    public void setKsnum(int ksnum) {
        this.ksnum = ksnum;
    }

    public String getMaster_time() {
        return master_time;
    }

    public void setMaster_time(String master_time) {
        this.master_time = master_time;
    }

    public double getWdPrice() {
        return wdPrice;
    }

    public void setWdPrice(double wdPrice) {
        this.wdPrice = wdPrice;
    }

    public double getDyPrice() {
        return dyPrice;
    }

    public void setDyPrice(double dyPrice) {
        this.dyPrice = dyPrice;
    }

    public double getKsPrice() {
        return ksPrice;
    }

    public void setKsPrice(double ksPrice) {
        this.ksPrice = ksPrice;
    }

    public int getDyTarget() {
        return dyTarget;
    }

    public void setDyTarget(int dyTarget) {
        this.dyTarget = dyTarget;
    }

    public int getKsTarget() {
        return ksTarget;
    }

    public void setKsTarget(int ksTarget) {
        this.ksTarget = ksTarget;
    }

    public long getDytime() {
        return dytime;
    }

    public void setDytime(long dytime) {
        this.dytime = dytime;
    }

    public long getKstime() {
        return kstime;
    }

    public void setKstime(long kstime) {
        this.kstime = kstime;
    }

    public long getWdtime() {
        return wdtime;
    }

    public void setWdtime(long wdtime) {
        this.wdtime = wdtime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
