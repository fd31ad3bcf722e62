/*
 * Plain holder for one user profile. Each field is a String with no parsing or validation, so the
 * codes and formats described above are kept only by whoever fills the bean.
 */
package com.example.hp.xinmimagicmed.Bean;

/**
 * 用户档案。gender："1"男 "2"女 "0"未填；smoke："1"是 "2"否 "0"未填；illness以"，"分隔。
 * 字段初值为""（FormBody.Builder.add不接受null）。
 */
public class UserInfoBean {
    private String id = "";
    private String name = "";
    private String birthday = "";
    private String height = "";
    private String weight = "";
    private String gender = "";
    private String smoke = "";
    private String emergencyName = "";
    private String emergencyPhone = "";
    private String illness = "";
    private String serialNumber = "";
    private String type = "";
    private String createTime = "";
    private String editTime = "";
    private String signEndDate = "";
    private String signStartDate = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Any string is accepted; values outside "0", "1" and "2" are stored unchanged.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSmoke() {
        return smoke;
    }

    /**
     * Like gender, the code is stored without checking.
     */
    public void setSmoke(String smoke) {
        this.smoke = smoke;
    }

    public String getEmergencyName() {
        return emergencyName;
    }

    public void setEmergencyName(String emergencyName) {
        this.emergencyName = emergencyName;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public String getIllness() {
        return illness;
    }

    /**
     * Stores the whole separated list as one string; splitting is left to callers.
     */
    public void setIllness(String illness) {
        this.illness = illness;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEditTime() {
        return editTime;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    public String getSignEndDate() {
        return signEndDate;
    }

    public void setSignEndDate(String signEndDate) {
        this.signEndDate = signEndDate;
    }

    public String getSignStartDate() {
        return signStartDate;
    }

    /**
     * Sets the field returned by getSignStartDate.
     */
    public void setSignStartData(String signStartDate) {
        this.signStartDate = signStartDate;
    }
}
