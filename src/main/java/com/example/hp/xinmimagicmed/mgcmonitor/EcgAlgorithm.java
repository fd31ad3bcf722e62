/*
 * Drives one ECG recording through the MgcMeasure library and then keeps or discards it. Calls go
 * in order: getInstance, then ecgAlgorithmInit to build a timestamped file path and start the
 * library, then ecgMeasureXmlInit to prepare the database record. pushDataToAglorithm is called
 * for each decoded block, and ecgMeasureXmlSave ends the session. Session state (file path, start
 * time, beat count, marks, the library handle) is static and shared by every caller. The code
 * treats 250 samples as one second when turning sample counts into durations and end times.
 */
package com.example.hp.xinmimagicmed.mgcmonitor;

import android.content.Context;

import com.example.hp.xinmimagicmed.Bean.ECGBlock;
import com.example.hp.xinmimagicmed.Bean.ECGData;
import com.example.hp.xinmimagicmed.Bean.UserInfoBean;
import com.example.hp.xinmimagicmed.Common.DataParser;
import com.example.hp.xinmimagicmed.Common.FileUtil;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.ByteUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.example.hp.xinmimagicmed.SQLite.ECGSQLiteOperate;
import com.example.hp.xinmimagicmed.SQLite.UserSQLiteOperate;
import com.magicmed.mgclib.MgcMeasure;
import com.orhanobut.logger.Logger;

import java.io.File;

public class EcgAlgorithm {
    /**
     * Built by ecgMeasureXmlInit and completed and stored by ecgMeasureXmlSave, so
     * ecgMeasureXmlInit must run before a save that reaches the keep branch.
     */
    public static  ECGData ecgdata;
    private static MgcMeasure mMgcMeasure ;
    private static ECGSQLiteOperate mECGSQLiteOperate;
    public static  String filePath ;
    private static  String measureStartTime ="";
    private static  String measureEndTime ="";
    private static long startTime =0;
    /**
     * Counts blocks whose mark has bit 0x02 set; reset by ecgAlgorithmInit and by a discarded
     * save, and checked against 10 when saving.
     */
    public static int heartCount =0;
    /**
     * Written into the record and reset to 0 by every save, whether the recording is kept or
     * discarded.
     */
    public  static  int markTags = 0;
    public static boolean isMgcMeasureInit = false;
    /**
     * Fallback of 50 zeros returned by getOutDataPtr when the library has no output, the same
     * length as the blocks MagitorMonitorDataParser produces.
     */
    private double[] defaultData = new double[50];
    private Context mContext;
    public static EcgAlgorithm ecgAlgorithm;

    private EcgAlgorithm(Context context){
        mContext=context;
        mECGSQLiteOperate = new ECGSQLiteOperate(mContext);
    }

    /**
     * The context of the first call is kept; contexts passed on later calls are ignored.
     */
    public static EcgAlgorithm getInstance(Context context) {
        if(ecgAlgorithm==null){
            ecgAlgorithm=new EcgAlgorithm(context);
        }
       return ecgAlgorithm;
    }
    public boolean getAlgorithmStatus(){
       return isMgcMeasureInit;
    }

    public void ecgAlgorithmInit(){

        startTime = System.currentTimeMillis();
        measureStartTime = TimeUtils.getString(startTime, "yyyy-MM-dd-HH-mm-ss");
        // The phone-number folder under CR_PATH is created, and the measurement file path is the
        // start-time string inside it, in yyyy-MM-dd-HH-mm-ss form.
        filePath = appConfigure.CR_PATH + File.separator
                + sp_manager.getLoginPhone(mContext);
        FileUtil.creatPath(filePath);
        filePath = filePath + File.separator + measureStartTime;
        // Set here and cleared at the start of ecgMeasureXmlSave, so the preference is non-empty
        // only between the two calls.
        Utils.setStringSharedPreference(mContext, "measureStartTime", measureStartTime);

        heartCount = 0;
        mMgcMeasure = MgcMeasure.getInstance();
        isMgcMeasureInit = true;

        mMgcMeasure.init(filePath, (short)3, 1, 250, 50, 81.24f);
    }

    public int pushDataToAglorithm(ECGBlock ecgBlock){
        int vitalSigns = 0;


        // The returned mark is a bit set. With nMarkID 3 the vital-sign value is read and
        // heartCount rises; with 0 the method returns 0 and counts nothing.
        int nMarkID = mMgcMeasure.pushdata(ecgBlock.getECG(), ecgBlock.getSeqID(),ecgBlock.getAccx(),ecgBlock.getAccy(),ecgBlock.getAccz());

        if ((nMarkID & 0x01) != 0) {
            vitalSigns = mMgcMeasure.getvitalsigns();
        }
        if ((nMarkID & 0x02) != 0){
            heartCount ++;
        }
        return vitalSigns;
    }

    public void ecgMeasureXmlInit(){

        ecgdata =  new ECGData();
        ecgdata.setECGDATA_id(sp_manager.getLoginPhone(mContext));
        ecgdata.setECGDATA_date(measureStartTime);
        ecgdata.setECGDATA_address(filePath);


    }

    public  boolean ecgMeasureXmlSave(){
        Utils.setStringSharedPreference(mContext,"measureStartTime", "");
        int len = 0;
        try {
             // If the sample-count call fails, len stays 0, which sends the save down the discard
             // branch.
             len = mMgcMeasure.getCurSmpCounts() / 250;
        }catch (Exception e){
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        // The end time comes from the sample count, not the clock: 15,000 samples give len 60 and
        // an end time 60,000 ms after startTime.
        measureEndTime = TimeUtils.getString(startTime
                + len * 1000, "yyyy-MM-dd-HH-mm-ss");
        boolean isSaveSuccess = false;

        // A recording is kept only with at least 60 seconds of samples and at least 10 counted
        // beats. For example, 59 s with 80 beats is discarded and its file deleted.
        if (len>=60&&heartCount>=10 ){
            ecgdata.setECGDATA_mark(markTags);
            markTags = 0;
            int CuLen = mMgcMeasure.getCurSmpCounts() / 250;
            ecgdata.setECGDATA_time(CuLen);

            // 若不为查看亲友信息，则保存测量记录
            if (sp_manager.getFriendTag(mContext) == 0) {
                mECGSQLiteOperate.insertEcgData(ecgdata);
            }
            // The library is released and marked uninitialized before creatxml builds the XML from
            // filePath.
            mMgcMeasure.release();
            isMgcMeasureInit = false;
            int result = mMgcMeasure.creatxml(filePath);
            // Only a result of 1 fills and saves the XML. Any other value returns false, even
            // though the database row may already be inserted.
            if (result == 1){
                mMgcMeasure.mgcxml_InitEdit(filePath);

                String startTimeCodeString = DataParser.toUtf8(TimeUtils.getXMLModuleDate(measureStartTime));
                String endTimeCodeString = DataParser.toUtf8(TimeUtils.getXMLModuleDate(measureEndTime));
                mMgcMeasure.mgcxml_AddDataInfo(startTimeCodeString,endTimeCodeString ,"81.24" ,"250");

                UserInfoBean userInfoBean = UserSQLiteOperate.getInstance(mContext).selectById(sp_manager.getLoginUserID(mContext));
                if(userInfoBean!=null){
                    try {
                        String gener="";
                        String height="";
                        String weight="";
                        // Age is always written as "1"; other fields missing from the profile stay
                        // empty strings.
                        String age="1";
                        String smokeOrnot="";
                        // A smoke or gender value that is not set (null) is written empty.
                        if("1".equals(userInfoBean.getSmoke())){
                            smokeOrnot=DataParser.toUtf8("是");
                        }
                        else if("2".equals(userInfoBean.getSmoke())){
                            smokeOrnot=DataParser.toUtf8("否");
                        }

                        if("1".equals(userInfoBean.getGender())){
                            gener=DataParser.toUtf8("男");
                        }
                        else if("2".equals(userInfoBean.getGender())){
                            gener=DataParser.toUtf8("女");
                        }
                        // Height and weight get unit suffixes, so 170 becomes "170cm".
                        if(userInfoBean.getHeight()!=null){
                            height=userInfoBean.getHeight()+"cm";
                        }
                        if(userInfoBean.getWeight()!=null){
                            weight=userInfoBean.getWeight()+"kg";
                        }
                        String name = DataParser.toUtf8(userInfoBean.getName());
                        // A null result from DataParser.toUtf8 is replaced with an empty name.
                        name = name==null ? "":name;


                        String card = userInfoBean.getSerialNumber();
                        Logger.i(" ***"+card);

                        String birth = userInfoBean.getBirthday()==null?"":userInfoBean.getBirthday();
                        String phone= sp_manager.getLoginPhone(mContext);
                        phone = phone==null?"":phone;

                        String history=userInfoBean.getIllness()==null?"":userInfoBean.getIllness();

                        mMgcMeasure.mgcxml_AddPatientInfo(name, gener, height, weight,
                                birth,smokeOrnot,phone,card, age, history);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

                //根据蓝牙设备填写不同的MAC地址
                mMgcMeasure.mgcxml_AddDeviceInfo("MagitorCare_B0",sp_manager.getDeviceMAC(mContext));

                mMgcMeasure.mgcxml_OnSave();
                // Success means a file exists at filePath after mgcxml_OnSave.
                isSaveSuccess = FileUtil.isFileExist(filePath);
            }

        }
        else{
            // heartCount is reset only here; on the kept path it stays until the next
            // ecgAlgorithmInit.
            markTags = 0;
            heartCount = 0;
            mMgcMeasure.release();
            isMgcMeasureInit = false;
            FileUtil.deleteFile(filePath);
            isSaveSuccess = false;
        }

        return isSaveSuccess;
    }

    public double[] getOutDataPtr(){
        double[] tmp = mMgcMeasure.getOutDataPtr();
        if(tmp==null){
            tmp = defaultData;
        }
        return tmp;
    }

    public int getCurSmpCounts(){
        int timelen = 0;
        // Returns whole seconds, truncated, so 7,499 samples give 29.
        timelen = mMgcMeasure.getCurSmpCounts() / 250;
        return timelen;
    }

    public static void addMeasurChif(int i ){
        // Layout of the 40-byte annotation: bytes 0-3 hold the current sample count and bytes 6-9
        // hold the argument i, each as ByteUtil.toLH returns them. Byte 4 is 52, and the rest stay
        // zero.
        byte[] buffer = new byte[40];
        int CurLen = mMgcMeasure.getCurSmpCounts();
        System.arraycopy(ByteUtil.toLH(CurLen), 0, buffer, 0, 4);
        buffer[4] = (byte) 52;
        System.arraycopy(ByteUtil.toLH(i), 0, buffer, 6, 4);
        mMgcMeasure.writeannot(buffer);
    }
}
