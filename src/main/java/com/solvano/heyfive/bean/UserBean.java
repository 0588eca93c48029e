/*
 * Holds one user profile, both as a LiteOrm table row and as a Serializable object, behind plain
 * getters and setters; userKey is the primary key.
 */
package com.solvano.heyfive.bean;

import com.litesuits.orm.db.enums.AssignType;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;

import java.io.Serializable;
import java.util.ArrayList;

public class UserBean implements Serializable {

    /**
     * Each column name matches its field name, so renaming a field leaves the stored column as is
     * unless the annotation changes too.
     */
    @Column("age")
    private int age;
    /**
     * The avatar verify state is kept apart from verifyState; setting one leaves the other
     * unchanged.
     */
    @Column("avatorVerifyState")
    private int avatorVerifyState;
    @Column("career")
    private int career;
    @Column("city")
    private String city;
    @Column("constellation")
    private String constellation;
    /**
     * dateOfBirth and age are separate ints; neither setter updates the other.
     */
    @Column("dateOfBirth")
    private int dateOfBirth;
    @Column("eduStatus")
    private int eduStatus;
    @Column("gender")
    private int gender;
    @Column("industry")
    private int industry;
    @Column("loopCnt")
    private int loopCnt;
    @Column("nickname")
    private String nickname;
    @Column("province")
    private String province;
    /**
     * score is the only float field; setScore leaves scoreState untouched and enforces no range.
     */
    @Column("score")
    private float score;
    @Column("scoreState")
    private int scoreState;
    @Column("sexOrientation")
    private int sexOrientation;
    /**
     * The key is assigned by the caller, not generated, so it must be set before saving, and it is
     * what tells stored users apart.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("userKey")
    private String userKey;
    @Column("verifyState")
    private int verifyState;
    /**
     * The getter and setter hand over the same list object, so edits through a returned list
     * change this bean.
     */
    @Column("avator")
    private ArrayList<String> avator;

    public int getAge() {
        return age;
    }

    /**
     * May return null, since the field starts without a list.
     */
    public ArrayList<String> getAvator() {
        return avator;
    }

    public int getAvatorVerifyState() {
        return avatorVerifyState;
    }

    public int getCareer() {
        return career;
    }

    public String getCity() {
        return city;
    }

    public String getConstellation() {
        return constellation;
    }

    public int getDateOfBirth() {
        return dateOfBirth;
    }

    public int getEduStatus() {
        return eduStatus;
    }

    public int getGender() {
        return gender;
    }

    public int getIndustry() {
        return industry;
    }

    public int getLoopCnt() {
        return loopCnt;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProvince() {
        return province;
    }

    public float getScore() {
        return score;
    }

    public int getScoreState() {
        return scoreState;
    }

    public int getSexOrientation() {
        return sexOrientation;
    }

    public String getUserKey() {
        return userKey;
    }

    public int getVerifyState() {
        return verifyState;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvator(ArrayList<String> avator) {
        this.avator = avator;
    }

    public void setAvatorVerifyState(int avatorVerifyState) {
        this.avatorVerifyState = avatorVerifyState;
    }

    public void setCareer(int career) {
        this.career = career;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public void setDateOfBirth(int dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }


    public void setEduStatus(int eduStatus) {
        this.eduStatus = eduStatus;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }

    /**
     * loopCnt is stored as given; no bounds are checked.
     */
    public void setLoopCnt(int loopCnt) {
        this.loopCnt = loopCnt;

    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setScoreState(int scoreState) {
        this.scoreState = scoreState;
    }

    public void setSexOrientation(int sexOrientation) {
        this.sexOrientation = sexOrientation;
    }

    /**
     * Changing userKey changes the primary key, so a later save is stored under the new key rather
     * than updating the old record.
     */
    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setVerifyState(int verifyState) {
        this.verifyState = verifyState;
    }

}
