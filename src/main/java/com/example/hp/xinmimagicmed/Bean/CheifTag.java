/*
 * Turns an int bitmask into the labels of CheifTag, where a set bit i means CheifTag[i] is
 * included. getTagString and getTagList scan all 21 bits. getCheifSymptom, getCheifDief and
 * getCheifActivity each scan one range (0–14, 15–16, 17–20), which are the same groups as
 * CheifSymptom, CheifDiet and CheifActivity. The group methods join labels with a full-width
 * comma, drop the last comma and pass the text through DataParser.toUtf8.
 */
package com.example.hp.xinmimagicmed.Bean;

import com.example.hp.xinmimagicmed.Common.DataParser;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class CheifTag {
    /**
     * 0        1		2			3			4			5        6				7		 8		   9
     * 心悸、心痛、呼吸急促、发汗、眩晕、恶心、身体疼痛、焦虑、紧张、失眠
     * 10     	   11		12		   13		14		15     	   16     17		 18      19     20
     * 睡眠质量差、疲劳、食欲不振、体重增加、发热、咖啡因、酒精、单车、跑步、游泳、散步
     */
    public static final String CheifTag[] = {"心悸" ,"心痛" ,"呼吸急促" ,"发汗" ,"眩晕", "恶心", "身体疼痛", "焦虑", "紧张", "失眠",
            "睡眠质量差" , "疲劳" ,"食欲不振" , "体重增加","发热", "咖啡因", "酒精" ,"单车", "跑步" ,"游泳", "散步" };

    public static final String CheifSymptom = "心悸/心痛/呼吸急促/发汗/眩晕/恶心/身体疼痛/焦虑/紧张/失眠/睡眠质量差/疲劳/食欲不振/体重增加/发热";
    public static final String CheifDiet = "咖啡因/酒精";
    public static final String CheifActivity =  "单车/跑步/游泳/散步";

    /**
     * Example: tag 5 has bits 0 and 2 set, so the result is "心悸,呼吸急促," with the trailing ASCII
     * comma kept; tag 0 gives an empty string.
     */
    public static String getTagString(int tag){
        String str = "";
        for (int i = 0; i < CheifTag.length; i++) {
            // Shift binds tighter than &, so this reads (1 << i) & tag.
            if ((1 << i & tag) != 0) {
                str +=  CheifTag[i] + ',' ;
            }
        }
        return str ;
    }

    /**
     * Same scan as getTagString, but the labels come back as a list in bit order; bits above 20
     * are never read.
     */
    public static ArrayList<String> getTagList(int tag){
        ArrayList<String> taglist = new ArrayList<>();
        for (int i = 0; i < CheifTag.length; i++) {
            if ((1 << i & tag) != 0) {
                taglist.add(CheifTag[i]);
            }
        }
        return taglist ;
    }

    public static String getCheifSymptom(int tag){
        String cheifsymptom = "" ;
        // Only bits 0–14 are read here, so diet and activity bits in the same tag are ignored.
        for (int i = 0; i <= 14; i++) {
            if ((1 << i & tag) != 0) {
                cheifsymptom +=  CheifTag[i] + '，' ;
            }
        }
        // The empty check keeps substring from getting an end index of -1 when no bit in the range
        // is set.
        if(!cheifsymptom.equals("")) cheifsymptom = cheifsymptom.substring(0, cheifsymptom.length()-1);
        return DataParser.toUtf8(cheifsymptom);
    }

    public static String getCheifDief(int tag){
        String cheifdiet = "" ;
        for (int i = 15; i <= 16; i++) {
            if ((1 << i & tag) != 0) {
                cheifdiet +=  CheifTag[i] + '，' ;
            }
        }
        if(!cheifdiet.equals("")) cheifdiet = cheifdiet.substring(0, cheifdiet.length()-1);
        // Logs the joined text before the UTF-8 step.
        Logger.i(cheifdiet);
        return DataParser.toUtf8(cheifdiet);
    }

    public static String getCheifActivity(int tag){
        String cheifactivity = "" ;
        for (int i = 17; i <= 20; i++) {
            if ((1 << i & tag) != 0) {
                cheifactivity +=  CheifTag[i] + '，' ;
            }
        }
        if(!cheifactivity.equals("")) cheifactivity = cheifactivity.substring(0, cheifactivity.length()-1);
        Logger.i(cheifactivity);
        return DataParser.toUtf8(cheifactivity);
    }
}
