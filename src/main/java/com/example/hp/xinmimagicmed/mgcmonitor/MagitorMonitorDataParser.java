/*
 * Decodes a 57-byte packet into an ECGBlock: a little-endian sequence id, four unsigned bytes for
 * setBatlevel and setAccx/y/z, then 50 samples rebuilt from a 16-bit start and 49 byte deltas.
 * Each successful call updates and returns the same ECGBlock instance. Null or any other length
 * gives null.
 */
package com.example.hp.xinmimagicmed.mgcmonitor;

import com.example.hp.xinmimagicmed.Bean.ECGBlock;
import com.orhanobut.logger.Logger;

public class MagitorMonitorDataParser {
    private ECGBlock mECGBlock = new ECGBlock();
    private byte[] ecgdata;
    private int seqid;
    private int[] signal = new int[4];
    private int[] ecgblock = new int[50];

    public ECGBlock BlueDateParser(byte[] bytes){
        ecgdata = bytes;
        ECGBlock mECGBlock;

        if(ecgdata!=null&&ecgdata.length==57) {

            // Masking the high byte drops sign extension, so bytes 0x34 and 0x12 give 0x1234.
            seqid = (ecgdata[0] & 0xFF) | ((ecgdata[1] << 8) & 0xFF00);
            this.mECGBlock.setSeqID(seqid);


            for (int i = 2; i <= 5; i++) {
                signal[i - 2] = (ecgdata[i] & 0xFF);
            }

            this.mECGBlock.setBatlevel(signal[0]);
            this.mECGBlock.setAccx(signal[1]);
            this.mECGBlock.setAccy(signal[2]);
            this.mECGBlock.setAccz(signal[3]);
            // The short cast makes the first sample signed: 0x00 and 0xFF give -256.
            ecgblock[0] =(short) ((ecgdata[7] & 0xFF) << 8  | (ecgdata[6] & 0xFF));

            // remaining samples are deltas from the previous sample
            for (int j = 8; j <= 56; j++) {
                // Deltas are signed bytes from -128 to 127, so a start of 100 followed by deltas 5
                // and -3 gives 105 and 102.
                ecgblock[j - 7] = ecgdata[j] + ecgblock[j - 8];
            }
            this.mECGBlock.setECG(ecgblock);
            mECGBlock=this.mECGBlock;
        }
        else{
            Logger.i("blue data is null");
            mECGBlock=null;
        }

        return mECGBlock;
    }
}
