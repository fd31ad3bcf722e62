/*
 * Serializable record for one ECG recording. It has string fields for id, unicode, date, free
 * text, result and address, and int fields for mark, time and several status values. It only
 * stores values: no method reads one field to set another, and no value is checked or converted.
 */
package com.example.hp.xinmimagicmed.Bean;

import java.io.Serializable;

public class ECGData implements Serializable {
    private String ECGDATA_id;
    private String ECGDATA_unicode;
    private String ECGDATA_date;
    /**
     * The int fields take any int, negatives included, and return it unchanged.
     */
    private int ECGDATA_mark ;
    private String ECGDATA_cheifother;
    private String ECGDATA_result;
    private int ECGDATA_time ;
    private int ECGDATA_collect;
    private int ECGDATA_diagdoc;
    private int ECGDATA_filepost;
    private int ECGDATA_report;
    private int ECGDATA_docdownl;
    private String ECGDATA_address;

    /**
     * Every string starts as "" and every int as 0, so the getters return non-null values unless a
     * setter is later given null.
     */
    public ECGData() {
        ECGDATA_id = "";
        ECGDATA_unicode = "";
        ECGDATA_date = "";
        ECGDATA_mark = 0;
        ECGDATA_cheifother = "";
        ECGDATA_result = "";
        ECGDATA_time = 0;
        ECGDATA_collect = 0;
        ECGDATA_diagdoc = 0;
        ECGDATA_filepost = 0;
        ECGDATA_report = 0;
        ECGDATA_docdownl = 0;
        ECGDATA_address = "";
    }

    public void setECGDATA_id(String ECGDATA_id) {
        this.ECGDATA_id = ECGDATA_id;
    }

    public String getECGDATA_id() {
        return ECGDATA_id;
    }

    /**
     * The accessors for the unicode field break the ECGDATA_ naming used by the rest, so callers
     * must use setEcgDataUnicode and getEcgDataUnicode.
     */
    public void setEcgDataUnicode(String ecgDataUnicode) {
        this.ECGDATA_unicode = ecgDataUnicode;
    }

    public String getEcgDataUnicode() {
        return ECGDATA_unicode;
    }

    public void setECGDATA_date(String ECGDATA_date) {
        this.ECGDATA_date = ECGDATA_date;
    }

    public String getECGDATA_date() {
        return ECGDATA_date;
    }

    public int getECGDATA_mark() {
        return ECGDATA_mark;
    }

    public void setECGDATA_mark(int ECGDATA_mark) {
        this.ECGDATA_mark = ECGDATA_mark;
    }

    public String getECGDATA_cheifother() {
        return ECGDATA_cheifother;
    }

    public void setECGDATA_cheifother(String ECGDATA_cheifother) {
        this.ECGDATA_cheifother = ECGDATA_cheifother;
    }

    public void setECGDATA_result(String ECGDATA_result) {
        this.ECGDATA_result = ECGDATA_result;
    }

    public String getECGDATA_result() {
        return ECGDATA_result;
    }

    public void setECGDATA_time(int ECGDATA_time) {
        this.ECGDATA_time = ECGDATA_time;
    }

    public int getECGDATA_time() {
        return ECGDATA_time;
    }

    public void setECGDATA_collect(int ECGDATA_collect) {
        this.ECGDATA_collect = ECGDATA_collect;
    }

    public int getECGDATA_collect() {
        return ECGDATA_collect;
    }

    public void setECGDATA_report(int ECGDATA_report) {
        this.ECGDATA_report = ECGDATA_report;
    }

    public int getECGDATA_report() {
        return this.ECGDATA_report;
    }

    public int getECGDATA_diagdoc() {
        return ECGDATA_diagdoc;
    }

    public void setECGDATA_diagdoc(int ECGDATA_diagdoc) {
        this.ECGDATA_diagdoc = ECGDATA_diagdoc;
    }

    public int getECGDATA_filepost() {
        return ECGDATA_filepost;
    }

    public void setECGDATA_filepost(int ECGDATA_filepost) {
        this.ECGDATA_filepost = ECGDATA_filepost;
    }

    public void setECGDATA_address(String ECGDATA_address) {
        this.ECGDATA_address = ECGDATA_address;
    }

    public String getECGDATA_address() {
        return ECGDATA_address;
    }

    public int getECGDATA_docdownl() {
        return ECGDATA_docdownl;
    }

    public void setECGDATA_docdownl(int ECGDATA_docdownl) {
        this.ECGDATA_docdownl = ECGDATA_docdownl;
    }
}
