/*
 * Plain data holder for a report tree: version entries, patient, device, diagnostic and index
 * text, measurement statistics, and recording data info. Every value is a String or a list of
 * nested holders, so any numeric parsing is left to the caller. No constructor sets defaults, so
 * each field is null until something assigns it. The three nested static classes can be built on
 * their own and attached through the list fields.
 */
package com.example.hp.xinmimagicmed.Bean;

import java.util.List;

/**
 * Only MeasureInfo has a getter and setter. The other outer fields are package-private, so code
 * outside this package cannot reach them directly.
 */
public class XMLInfoBean {
    /**
     * XMLInfo, MeasureInfo and DataInfo are lists, so one bean can carry several version,
     * measurement or data blocks. The remaining outer fields each hold a single string.
     */
    List<XMLVersion> XMLInfo ;
    /**
     * PatientInfo, DeviceInfo, RegionOfInteresting and DiagnosticInfo are kept as whole strings;
     * this class does not break them into parts.
     */
    String PatientInfo ;
    String DeviceInfo ;
    String RegionOfInteresting;
    String DiagnosticInfo;
    List<XMLMeasureInfo> MeasureInfo ;
    List<XMLDataInfo> DataInfo;
    /**
     * ChiefComplaint and the index fields after it are single strings, separate from the per-block
     * statistics in XMLMeasureInfo.
     */
    String ChiefComplaint;
    String HeartRate;
    String AFIndex;
    String PVCIndex;
    String PauseIndex;
    String UserTrig;

    /**
     * Returns the stored list reference, which is null until setMeasureInfo is called.
     */
    public List<XMLMeasureInfo> getMeasureInfo() {
        return MeasureInfo;
    }

    /**
     * Keeps the caller's list itself, so entries the caller adds later also appear through
     * getMeasureInfo.
     */
    public void setMeasureInfo(List<XMLMeasureInfo> measureInfo) {
        MeasureInfo = measureInfo;
    }

    /**
     * Holds one Version string. Because the class is static, it can be created without an
     * XMLInfoBean instance.
     */
    public static class XMLVersion{
        String Version ;

        public String getVersion() {
            return Version;
        }

        public void setVersion(String version) {
            Version = version;
        }
    }

    /**
     * Describes one data block with start time, end time, Gain and SamplingRate, all as text.
     * Nothing here checks that the end time follows the start or that the rate is a number.
     */
    public static class XMLDataInfo{
        String MeasureStartTime ;
        String MeasureEndTime;
        String Gain ;
        String SamplingRate ;

        public String getMeasureStartTime() {
            return MeasureStartTime;
        }

        public void setMeasureStartTime(String measureStartTime) {
            MeasureStartTime = measureStartTime;
        }

        public String getMeasureEndTime() {
            return MeasureEndTime;
        }

        public void setMeasureEndTime(String measureEndTime) {
            MeasureEndTime = measureEndTime;
        }

        public String getGain() {
            return Gain;
        }

        public void setGain(String gain) {
            Gain = gain;
        }

        public String getSamplingRate() {
            return SamplingRate;
        }

        public void setSamplingRate(String samplingRate) {
            SamplingRate = samplingRate;
        }
    }


    /**
     * Flat set of statistics for one measurement block, all stored as strings. Counts, ratios,
     * durations and rates share one type, so the caller must know how to parse each field.
     */
    public static class XMLMeasureInfo{
        /**
         * MeasureTime and TotalBeats are stored exactly as given, with no format check.
         */
        String MeasureTime ;
        String TotalBeats ;
        /**
         * The HR_Overall and HR_Sinus groups each keep Max, Min and Avg separately. Nothing
         * enforces Min ≤ Avg ≤ Max.
         */
        String HR_Overall_Max;
        String HR_Overall_Min;
        String HR_Overall_Avg;
        String HR_Sinus_Max;
        String HR_Sinus_Min ;
        String HR_Sinus_Avg;
        /**
         * The VT group pairs an episode count, VT_nEps, with Low, High and Avg heart-rate values.
         * These are the same four-field shape that the SVT group uses below.
         */
        String VT_nEps;
        String VT_HR_Low ;
        String VT_HR_High ;
        String VT_HR_Avg;
        /**
         * The AF group adds AF_Burden and AF_Longest to the same Low/High/Avg rate trio.
         */
        String AF_Burden;
        String AF_Longest ;
        String AF_HR_Low ;
        String AF_HR_High ;
        String AF_HR_Avg;
        /**
         * The Pause group keeps a count together with its longest and shortest values. AVBlock has
         * only a count.
         */
        String Pause_nEps;
        String Pause_Longest ;
        String Pause_Shortest ;
        String AVBlock_nEps ;
        String SVT_nEps ;
        String SVT_HR_Low ;
        String SVT_HR_High;
        String SVT_HR_Avg ;
        /**
         * SVE and the three VE groups each pair a Ratio string with a Beats string. Neither is
         * computed from the other or from TotalBeats.
         */
        String SVE_Ratio;
        String SVE_Beats;
        String VE_Isolated_Ratio ;
        String VE_Isolated_Beats ;
        String VE_Couplet_Ratio ;
        String VE_Couplet_Beats;
        String VE_Triplet_Ratio ;
        String VE_Triplet_Beats;
        /**
         * Bigeminy and Trigeminy each keep an episode count and a Longest value, without any rate
         * fields.
         */
        String VE_Bigeminy_nEps;
        String VE_Bigeminy_Longest ;
        String VE_Trigeminy_nEps;
        String VE_Trigeminy_Longest;
        /**
         * nUserTrigs is a count held as a string, like the other n-prefixed fields.
         */
        String nUserTrigs ;
        /**
         * Every getter in this class returns the stored string, or null if it was never set. Every
         * setter replaces the value without checking it.
         */
        public String getMeasureTime() {
            return MeasureTime;
        }

        public void setMeasureTime(String measureTime) {
            MeasureTime = measureTime;
        }

        public String getTotalBeats() {
            return TotalBeats;
        }

        public void setTotalBeats(String totalBeats) {
            TotalBeats = totalBeats;
        }

        public String getHR_Overall_Max() {
            return HR_Overall_Max;
        }

        public void setHR_Overall_Max(String HR_Overall_Max) {
            this.HR_Overall_Max = HR_Overall_Max;
        }

        public String getHR_Overall_Min() {
            return HR_Overall_Min;
        }

        public void setHR_Overall_Min(String HR_Overall_Min) {
            this.HR_Overall_Min = HR_Overall_Min;
        }

        public String getHR_Overall_Avg() {
            return HR_Overall_Avg;
        }

        public void setHR_Overall_Avg(String HR_Overall_Avg) {
            this.HR_Overall_Avg = HR_Overall_Avg;
        }

        public String getHR_Sinus_Max() {
            return HR_Sinus_Max;
        }

        public void setHR_Sinus_Max(String HR_Sinus_Max) {
            this.HR_Sinus_Max = HR_Sinus_Max;
        }

        public String getHR_Sinus_Min() {
            return HR_Sinus_Min;
        }

        public void setHR_Sinus_Min(String HR_Sinus_Min) {
            this.HR_Sinus_Min = HR_Sinus_Min;
        }

        public String getHR_Sinus_Avg() {
            return HR_Sinus_Avg;
        }

        public void setHR_Sinus_Avg(String HR_Sinus_Avg) {
            this.HR_Sinus_Avg = HR_Sinus_Avg;
        }

        public String getVT_nEps() {
            return VT_nEps;
        }

        public void setVT_nEps(String VT_nEps) {
            this.VT_nEps = VT_nEps;
        }

        public String getVT_HR_Low() {
            return VT_HR_Low;
        }

        public void setVT_HR_Low(String VT_HR_Low) {
            this.VT_HR_Low = VT_HR_Low;
        }

        public String getVT_HR_High() {
            return VT_HR_High;
        }

        public void setVT_HR_High(String VT_HR_High) {
            this.VT_HR_High = VT_HR_High;
        }

        public String getVT_HR_Avg() {
            return VT_HR_Avg;
        }

        public void setVT_HR_Avg(String VT_HR_Avg) {
            this.VT_HR_Avg = VT_HR_Avg;
        }

        public String getAF_Burden() {
            return AF_Burden;
        }

        public void setAF_Burden(String AF_Burden) {
            this.AF_Burden = AF_Burden;
        }

        public String getAF_Longest() {
            return AF_Longest;
        }

        public void setAF_Longest(String AF_Longest) {
            this.AF_Longest = AF_Longest;
        }

        public String getAF_HR_Low() {
            return AF_HR_Low;
        }

        public void setAF_HR_Low(String AF_HR_Low) {
            this.AF_HR_Low = AF_HR_Low;
        }

        public String getAF_HR_High() {
            return AF_HR_High;
        }

        public void setAF_HR_High(String AF_HR_High) {
            this.AF_HR_High = AF_HR_High;
        }

        public String getAF_HR_Avg() {
            return AF_HR_Avg;
        }

        public void setAF_HR_Avg(String AF_HR_Avg) {
            this.AF_HR_Avg = AF_HR_Avg;
        }

        public String getPause_nEps() {
            return Pause_nEps;
        }

        public void setPause_nEps(String pause_nEps) {
            Pause_nEps = pause_nEps;
        }

        public String getPause_Longest() {
            return Pause_Longest;
        }

        public void setPause_Longest(String pause_Longest) {
            Pause_Longest = pause_Longest;
        }

        public String getPause_Shortest() {
            return Pause_Shortest;
        }

        public void setPause_Shortest(String pause_Shortest) {
            Pause_Shortest = pause_Shortest;
        }

        public String getAVBlock_nEps() {
            return AVBlock_nEps;
        }

        public void setAVBlock_nEps(String AVBlock_nEps) {
            this.AVBlock_nEps = AVBlock_nEps;
        }

        public String getSVT_nEps() {
            return SVT_nEps;
        }

        public void setSVT_nEps(String SVT_nEps) {
            this.SVT_nEps = SVT_nEps;
        }

        public String getSVT_HR_Low() {
            return SVT_HR_Low;
        }

        public void setSVT_HR_Low(String SVT_HR_Low) {
            this.SVT_HR_Low = SVT_HR_Low;
        }

        public String getSVT_HR_High() {
            return SVT_HR_High;
        }

        public void setSVT_HR_High(String SVT_HR_High) {
            this.SVT_HR_High = SVT_HR_High;
        }

        public String getSVT_HR_Avg() {
            return SVT_HR_Avg;
        }

        public void setSVT_HR_Avg(String SVT_HR_Avg) {
            this.SVT_HR_Avg = SVT_HR_Avg;
        }

        public String getSVE_Ratio() {
            return SVE_Ratio;
        }

        public void setSVE_Ratio(String SVE_Ratio) {
            this.SVE_Ratio = SVE_Ratio;
        }

        public String getSVE_Beats() {
            return SVE_Beats;
        }

        public void setSVE_Beats(String SVE_Beats) {
            this.SVE_Beats = SVE_Beats;
        }

        public String getVE_Isolated_Ratio() {
            return VE_Isolated_Ratio;
        }

        public void setVE_Isolated_Ratio(String VE_Isolated_Ratio) {
            this.VE_Isolated_Ratio = VE_Isolated_Ratio;
        }

        public String getVE_Isolated_Beats() {
            return VE_Isolated_Beats;
        }

        public void setVE_Isolated_Beats(String VE_Isolated_Beats) {
            this.VE_Isolated_Beats = VE_Isolated_Beats;
        }

        public String getVE_Couplet_Ratio() {
            return VE_Couplet_Ratio;
        }

        public void setVE_Couplet_Ratio(String VE_Couplet_Ratio) {
            this.VE_Couplet_Ratio = VE_Couplet_Ratio;
        }

        public String getVE_Couplet_Beats() {
            return VE_Couplet_Beats;
        }

        public void setVE_Couplet_Beats(String VE_Couplet_Beats) {
            this.VE_Couplet_Beats = VE_Couplet_Beats;
        }

        public String getVE_Triplet_Ratio() {
            return VE_Triplet_Ratio;
        }

        public void setVE_Triplet_Ratio(String VE_Triplet_Ratio) {
            this.VE_Triplet_Ratio = VE_Triplet_Ratio;
        }

        public String getVE_Triplet_Beats() {
            return VE_Triplet_Beats;
        }

        public void setVE_Triplet_Beats(String VE_Triplet_Beats) {
            this.VE_Triplet_Beats = VE_Triplet_Beats;
        }

        public String getVE_Bigeminy_nEps() {
            return VE_Bigeminy_nEps;
        }

        public void setVE_Bigeminy_nEps(String VE_Bigeminy_nEps) {
            this.VE_Bigeminy_nEps = VE_Bigeminy_nEps;
        }

        public String getVE_Bigeminy_Longest() {
            return VE_Bigeminy_Longest;
        }

        public void setVE_Bigeminy_Longest(String VE_Bigeminy_Longest) {
            this.VE_Bigeminy_Longest = VE_Bigeminy_Longest;
        }

        public String getVE_Trigeminy_nEps() {
            return VE_Trigeminy_nEps;
        }

        public void setVE_Trigeminy_nEps(String VE_Trigeminy_nEps) {
            this.VE_Trigeminy_nEps = VE_Trigeminy_nEps;
        }

        public String getVE_Trigeminy_Longest() {
            return VE_Trigeminy_Longest;
        }

        public void setVE_Trigeminy_Longest(String VE_Trigeminy_Longest) {
            this.VE_Trigeminy_Longest = VE_Trigeminy_Longest;
        }

        /**
         * These accessors keep the lowercase n from the field name: getnUserTrigs and
         * setnUserTrigs.
         */
        public String getnUserTrigs() {
            return nUserTrigs;
        }

        public void setnUserTrigs(String nUserTrigs) {
            this.nUserTrigs = nUserTrigs;
        }
    }
}
