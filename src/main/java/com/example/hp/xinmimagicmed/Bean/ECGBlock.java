/*
 * Serializable holder for one data block: a sequence id, a battery level, three acceleration axes
 * and an array of ECG samples. Each value is reached through a plain getter and setter, and
 * nothing is derived or checked.
 */
package com.example.hp.xinmimagicmed.Bean;

import java.io.Serializable;

//自定义一类存储数据块结构
public class ECGBlock implements Serializable {
    private int SeqID;//标识符
    private int Batlevel; //电池电量
    private int Accx;
    private int Accy;
    private int Accz;
    private int ECG[];

    public int getSeqID() {
        return SeqID;
    }

    public void setSeqID(int seqID) {
        SeqID = seqID;
    }

    public int getBatlevel() {
        return Batlevel;
    }

    public void setBatlevel(int batlevel) {
        Batlevel = batlevel;
    }

    public int getAccx() {
        return Accx;
    }

    public void setAccx(int accx) {
        Accx = accx;
    }

    public int getAccy() {
        return Accy;
    }

    public void setAccy(int accy) {
        Accy = accy;
    }

    public int getAccz() {
        return Accz;
    }

    public void setAccz(int accz) {
        Accz = accz;
    }

    public int[] getECG() {
        return ECG;
    }

    /**
     * Stores the caller's array itself, so later writes to that array show through getECG.
     */
    public void setECG(int[] ECG) {
        this.ECG = ECG;
    }

}
