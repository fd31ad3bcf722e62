/*
 * Form data holder for one measurement upload. Every field is a String that is set and read
 * without parsing or checks, so number and time formats are up to the caller.
 */
package com.example.hp.xinmimagicmed.Bean;

/**
 * 上传到服务器的测量信息。字段初值为""（FormBody.Builder.add不接受null，旧版XML不填统计值）。
 */
public class MesureInfoBean {
    private String appuserId = "";
    /**
     * Length, device and start time of the measurement, each stored exactly as given.
     */
    private String measureSecondLength = "";
    private String deviceMac = "";
    private String measureStartTime = "";
    /**
     * Statistics fields that the caller does not set keep "" rather than null.
     */
    private String totalBeats = "";
    private String hrOverallMax = "";
    private String hrOverallMin = "";
    private String hrOverallAvg = "";
    private String afBurden = "";
    private String afLongest = "";
    private String pauseNeps = "";
    private String pauseShortest = "";
    private String pauseLongest = "";
    private String vtNeps = "";
    private String svtNeps = "";
    private String veIsolatedRatio = "";
    private String veCoupletRatio = "";
    private String veTripletRatio = "";
    private String sveBeats = "";
    private String nUserTrigs = "";
    /**
     * Chief-complaint fields, one per category, held as free text.
     */
    private String chiefComplaint_symptom = "";
    private String chiefComplaint_diet = "";
    private String chiefComplaint_activity = "";
    private String chiefComplaint_other = "";

    /**
     * Setters store the argument as is; passing null replaces the "" default with null.
     */
    public void setAppuserId(String appuserId) {
        this.appuserId = appuserId;
    }

    public String getMeasureSecondLength() {
        return measureSecondLength;
    }

    public void setMeasureSecondLength(String measureSecondLength) {
        this.measureSecondLength = measureSecondLength;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getMeasureStartTime() {
        return measureStartTime;
    }

    public void setMeasureStartTime(String measureStartTime) {
        this.measureStartTime = measureStartTime;
    }

    public String getTotalBeats() {
        return totalBeats;
    }

    public void setTotalBeats(String totalBeats) {
        this.totalBeats = totalBeats;
    }

    public String getHrOverallMax() {
        return hrOverallMax;
    }

    public void setHrOverallMax(String hrOverallMax) {
        this.hrOverallMax = hrOverallMax;
    }

    public String getHrOverallMin() {
        return hrOverallMin;
    }

    public void setHrOverallMin(String hrOverallMin) {
        this.hrOverallMin = hrOverallMin;
    }

    public String getHrOverallAvg() {
        return hrOverallAvg;
    }

    public void setHrOverallAvg(String hrOverallAvg) {
        this.hrOverallAvg = hrOverallAvg;
    }

    public String getAfBurden() {
        return afBurden;
    }

    public void setAfBurden(String afBurden) {
        this.afBurden = afBurden;
    }

    public String getAfLongest() {
        return afLongest;
    }

    public void setAfLongest(String afLongest) {
        this.afLongest = afLongest;
    }

    public String getPauseNeps() {
        return pauseNeps;
    }

    public void setPauseNeps(String pauseNeps) {
        this.pauseNeps = pauseNeps;
    }

    public String getPauseShortest() {
        return pauseShortest;
    }

    public void setPauseShortest(String pauseShortest) {
        this.pauseShortest = pauseShortest;
    }

    public String getPauseLongest() {
        return pauseLongest;
    }

    public void setPauseLongest(String pauseLongest) {
        this.pauseLongest = pauseLongest;
    }

    public String getVtNeps() {
        return vtNeps;
    }

    public void setVtNeps(String vtNeps) {
        this.vtNeps = vtNeps;
    }

    public String getSvtNeps() {
        return svtNeps;
    }

    public void setSvtNeps(String svtNeps) {
        this.svtNeps = svtNeps;
    }

    public String getVeIsolatedRatio() {
        return veIsolatedRatio;
    }

    public void setVeIsolatedRatio(String veIsolatedRatio) {
        this.veIsolatedRatio = veIsolatedRatio;
    }

    public String getVeCoupletRatio() {
        return veCoupletRatio;
    }

    public void setVeCoupletRatio(String veCoupletRatio) {
        this.veCoupletRatio = veCoupletRatio;
    }

    public String getVeTripletRatio() {
        return veTripletRatio;
    }

    public void setVeTripletRatio(String veTripletRatio) {
        this.veTripletRatio = veTripletRatio;
    }

    public String getSveBeats() {
        return sveBeats;
    }

    public void setSveBeats(String sveBeats) {
        this.sveBeats = sveBeats;
    }

    /**
     * Accessor names keep the field's leading lowercase n.
     */
    public String getnUserTrigs() {
        return nUserTrigs;
    }

    public void setnUserTrigs(String nUserTrigs) {
        this.nUserTrigs = nUserTrigs;
    }

    public String getChiefComplaint_symptom() {
        return chiefComplaint_symptom;
    }

    public void setChiefComplaint_symptom(String chiefComplaint_symptom) {
        this.chiefComplaint_symptom = chiefComplaint_symptom;
    }

    public String getChiefComplaint_diet() {
        return chiefComplaint_diet;
    }

    public void setChiefComplaint_diet(String chiefComplaint_diet) {
        this.chiefComplaint_diet = chiefComplaint_diet;
    }

    public String getChiefComplaint_activity() {
        return chiefComplaint_activity;
    }

    public void setChiefComplaint_activity(String chiefComplaint_activity) {
        this.chiefComplaint_activity = chiefComplaint_activity;
    }

    public String getChiefComplaint_other() {
        return chiefComplaint_other;
    }

    public void setChiefComplaint_other(String chiefComplaint_other) {
        this.chiefComplaint_other = chiefComplaint_other;
    }
}
