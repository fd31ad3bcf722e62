package com.example.hp.xinmimagicmed.Common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

import fr.arnaudguyon.xmltojson.XmlToJson;

public class XMLParserStandard {
    private Context mContext;
    private static JSONObject json;

    public XMLParserStandard(Context context) {
        super();
        mContext = context;
    }

    /**
     * @Description: xml转化为json格式的
     */

    public static JSONObject read_xml(String file_path) {

        // The path is given without the extension. Any failure is only printed, and null is
        // returned, never the result from an earlier file.
        try {
            File f_path = new File(file_path + ".xml");
            FileInputStream fis = new FileInputStream(f_path);
            XmlToJson xmlToJson = new XmlToJson.Builder(fis, null).build();
            fis.close();
            json = xmlToJson.toJson();

        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
