/*
 * Reads a measurement report from the file at the given path plus ".xml" and returns it as a map
 * whose values are Strings, maps and lists. getXmlData walks the document with a pull parser and
 * uses the last opened section tag to decide how each child tag is read. MeasureInfoParse and
 * HeartRateParse fill a section map from its leaf tags. Trigger and rhythm entries are gathered
 * into lists as their closing tags arrive. All working state lives in static fields, so each call
 * overwrites what the previous call left, though every call builds a fresh result map.
 */
package com.example.hp.xinmimagicmed.Common;

import android.text.TextUtils;
import android.util.Xml;

import com.example.hp.xinmimagicmed.Bean.RhyBlockBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {
    private static final String TAG = XMLParser.class.getSimpleName()  + "TAG";

    /**
     * Result of the current call: rebuilt at START_DOCUMENT, set to null when reading fails, and
     * returned as is.
     */
    private static HashMap<String, Object> XMLMap;
    /**
     * Text of the last Version tag read inside XMLInfo; it is assigned only when such a tag is
     * seen and is stored in the result when XMLInfo closes.
     */
    private static String XMLVersion;
    /**
     * Working map shared by MeasureInfo, HeartRate and each Trig entry; a new map is made at each
     * of those opening tags, so a map already placed in the result or in trigList is not written
     * to again.
     */
    private static HashMap<String, Object> tempMap;
    /**
     * Blocks of the current RhythmEvent section, appended as each BLOCK closes.
     */
    private static ArrayList<RhyBlockBean> rhyBlockList;
    /**
     * Trigger entries of the current UserTrig section, each a map holding Time and Type text.
     */
    private static ArrayList<Map<String, Object>> trigList;
    /**
     * Block being built: Type and Abbreviate child tags fill it, and it receives each EVENT as
     * that EVENT closes.
     */
    private static RhyBlockBean mBlockBean;
    /**
     * Event being built inside the current block; Time and Duration are set on it, so inside
     * RhythmEvent those tags must follow an EVENT opening tag.
     */
    private static RhyBlockBean.Event mEvent;


    /**
     *@Description:解析xml
     */
    public static Map<String,Object> getXmlData(String filePath) {
        // A null or empty path names no file and returns null.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        FileInputStream fis = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // The caller passes the path without the extension, so "/data/rec" opens
            // "/data/rec.xml".
            File f_path = new File(filePath + ".xml");
            fis = new FileInputStream(f_path);
            xmlPullParser.setInput(fis, "utf-8");
            String lable = "";
            // section currently being parsed
            String titleLable = "";
            // Right after setInput the parser reports START_DOCUMENT, so the first loop pass
            // creates the result map before any tag is handled.
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        XMLMap = new HashMap<>();
                        break;
                    // The first switch records which section a tag
                    // opens, and the second routes child tags by that section. Time and Type mean
                    // different things in UserTrig and in RhythmEvent, so this order matters.
                    case XmlPullParser.START_TAG:
                        lable = xmlPullParser.getName();
                        switch (lable) {
                            case "XMLInfo":
                                titleLable = "XMLInfo";
                                break;
                            case "MeasureStartTime":
                                // Handled in the first switch, so this value is taken wherever the
                                // tag appears, inside any section or outside all of them.
                                XMLMap.put("MeasureStartTime", xmlPullParser.nextText());
                                break;
                            case "MeasureInfo":
                                // If a MeasureInfo or HeartRate section appears twice, the later
                                // one replaces the earlier one in the result when it closes.
                                tempMap = new HashMap<>();
                                titleLable = "MeasureInfo";
                                break;
                            case "HeartRate":
                                tempMap = new HashMap<>();
                                titleLable = "HeartRate";
                                break;
                            case "UserTrig":
                                trigList = new ArrayList<>();
                                titleLable = "UserTrig";
                                break;
                            case "RhythmEvent":
                                rhyBlockList = new ArrayList<>();
                                titleLable = "RhythmEvent";
                                break;
                            default:
                                break;
                        }

                        switch (titleLable) {
                            case "XMLInfo":
                                // Only a Version tag inside XMLInfo is read; when XMLInfo closes,
                                // the result gets whatever XMLVersion holds, which is the value
                                // from an earlier call if this file's XMLInfo has no Version.
                                if (lable.equals("Version")) {
                                    XMLVersion = xmlPullParser.nextText();
                                }
                                break;
                            case "MeasureInfo":
                                // The section's own opening tag also reaches the helper here,
                                // where it matches no field and is ignored.
                                MeasureInfoParse(lable, xmlPullParser, tempMap);
                                break;
                            case "HeartRate":
                                HeartRateParse(lable, xmlPullParser, tempMap);
                                break;
                            case "UserTrig":
                                if (lable.equals("Trig")) {
                                    // Example: <Trig><Time>a</Time><Type>b</Type></Trig> becomes
                                    // the map {Time=a, Type=b}, which joins trigList when Trig
                                    // closes.
                                    tempMap = new HashMap<>();
                                } else if (lable.equals("Time")) {
                                    tempMap.put("Time", xmlPullParser.nextText());
                                } else if (lable.equals("Type")) {
                                    tempMap.put("Type", xmlPullParser.nextText());
                                }
                                break;
                            case "RhythmEvent":
                                // Type and Abbreviate set the current block, and Time and Duration
                                // set the current event, so each must come after its BLOCK or
                                // EVENT has opened, since those objects are created only there.
                                if (lable.equals("BLOCK")) {
                                    mBlockBean = new RhyBlockBean();
                                } else if (lable.equals("Type")) {
                                    mBlockBean.setType(xmlPullParser.nextText());
                                } else if (lable.equals("Abbreviate")) {
                                    mBlockBean.setAbbreviate(xmlPullParser.nextText());
                                } else if (lable.equals("EVENT")) {
                                    mEvent = new RhyBlockBean.Event();
                                } else if (lable.equals("Time")) {
                                    mEvent.setTime(xmlPullParser.nextText());
                                } else if (lable.equals("Duration")) {
                                    mEvent.setDuration(xmlPullParser.nextText());
                                }
                                break;
                        }
                        break;

                    // The first switch must run before the second:
                    // closing a section clears titleLable, so the second switch does not also
                    // treat that tag as a child.
                    case XmlPullParser.END_TAG:
                        lable = xmlPullParser.getName();
                        switch (lable) {
                            case "XMLInfo":
                                // Closing a section stores its collected value under the section's
                                // name; a section that never appears leaves no key in the result.
                                XMLMap.put("Version",XMLVersion);
                                titleLable = "";
                                break;
                            case "MeasureInfo":
                                XMLMap.put("MeasureInfo",tempMap);
                                titleLable = "";
                                break;
                            case "HeartRate":
                                XMLMap.put("HeartRate",tempMap);
                                titleLable = "";
                                break;
                            case "UserTrig":
                                XMLMap.put("UserTrig",trigList);
                                titleLable = "";
                                break;
                            case "RhythmEvent":
                                XMLMap.put("RhythmEvent",rhyBlockList);
                                titleLable = "";
                                break;
                            default:
                                break;
                        }
                        switch (titleLable) {

                            case "UserTrig":
                                if (lable.equals("Trig")) {
                                    // A Trig's map joins the list only at its closing tag, after
                                    // its Time and Type have been read.
                                    trigList.add(tempMap);
                                }
                                break;

                            case "RhythmEvent":
                                if (lable.equals("BLOCK")) {
                                    // The order of closing tags gives the nesting: each EVENT goes
                                    // to the block open at that moment. For example, a BLOCK
                                    // holding two EVENTs yields one RhyBlockBean with two events
                                    // in the list.
                                    rhyBlockList.add(mBlockBean);
                                } else if (lable.equals("EVENT")) {
                                    mBlockBean.addEVENT(mEvent);
                                }
                                break;
                        }
                        break;
                }

                // nextText leaves the parser on the leaf's closing tag, and this next() steps past
                // it, so END_TAG handling sees only tags whose text was not read, such as Trig,
                // BLOCK, EVENT and the section tags.
                eventType = xmlPullParser.next();

            }
        } catch (FileNotFoundException e) {
            // A missing, unreadable or malformed file returns null, not an earlier file's map nor
            // a partial one.
            e.printStackTrace();
            XMLMap = null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            XMLMap = null;
        } catch (IOException e) {
            e.printStackTrace();
            XMLMap = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns the filled map, or null after a read or parse error; other exceptions, such as a
        // runtime error from a tag out of place, are not caught and reach the caller after the
        // finally block closes the stream.
        return XMLMap;
    }

    /**
     * Stores the text of one known MeasureInfo leaf tag as a String, under a key equal to the tag
     * name. Unknown tags are skipped without consuming their text, so the main loop goes on into
     * their children. A read error is printed and not passed on.
     */
    private static void MeasureInfoParse(String lable, XmlPullParser xmlPullParser, Map<String,Object> temp_map){
        if (temp_map == null) {
            return;
        }
        try {
            if (lable.equals("MeasureTime")) {
                temp_map.put("MeasureTime",xmlPullParser.nextText());
            } else if (lable.equals("TotalBeats")) {
                temp_map.put("TotalBeats",xmlPullParser.nextText());
            } else if (lable.equals("HR_Overall_Max")) {
                temp_map.put("HR_Overall_Max",xmlPullParser.nextText());
            } else if (lable.equals("HR_Overall_Min")) {
                temp_map.put("HR_Overall_Min",xmlPullParser.nextText());
            }  else if (lable.equals("HR_Overall_Avg")) {
                temp_map.put("HR_Overall_Avg",xmlPullParser.nextText());
            } else if (lable.equals("HR_Sinus_Max")) {
                temp_map.put("HR_Sinus_Max",xmlPullParser.nextText());
            } else if (lable.equals("HR_Sinus_Min")) {
                temp_map.put("HR_Sinus_Min",xmlPullParser.nextText());
            } else if (lable.equals("HR_Sinus_Avg")) {
                temp_map.put("HR_Sinus_Avg",xmlPullParser.nextText());
            }  else if (lable.equals("VT_nEps")) {
                temp_map.put("VT_nEps",xmlPullParser.nextText());
            } else if (lable.equals("VT_HR_Low")) {
                temp_map.put("VT_HR_Low",xmlPullParser.nextText());
            } else if (lable.equals("VT_HR_High")) {
                temp_map.put("VT_HR_High",xmlPullParser.nextText());
            } else if (lable.equals("VT_HR_Avg")) {
                temp_map.put("VT_HR_Avg",xmlPullParser.nextText());
            }  else if (lable.equals("AF_Burden")) {
                temp_map.put("AF_Burden",xmlPullParser.nextText());
            } else if (lable.equals("AF_Longest")) {
                temp_map.put("AF_Longest",xmlPullParser.nextText());
            } else if (lable.equals("AF_HR_Low")) {
                temp_map.put("AF_HR_Low",xmlPullParser.nextText());
            } else if (lable.equals("AF_HR_High")) {
                temp_map.put("AF_HR_High",xmlPullParser.nextText());
            }  else if (lable.equals("AF_HR_Avg")) {
                temp_map.put("AF_HR_Avg",xmlPullParser.nextText());
            } else if (lable.equals("Pause_nEps")) {
                temp_map.put("Pause_nEps",xmlPullParser.nextText());
            } else if (lable.equals("Pause_Longest")) {
                temp_map.put("Pause_Longest",xmlPullParser.nextText());
            } else if (lable.equals("Pause_Shortest")) {
                temp_map.put("Pause_Shortest",xmlPullParser.nextText());
            } else if (lable.equals("AVBlock_nEps")) {
                temp_map.put("AVBlock_nEps",xmlPullParser.nextText());
            } else if (lable.equals("SVT_nEps")) {
                temp_map.put("SVT_nEps",xmlPullParser.nextText());
            } else if (lable.equals("SVT_HR_Low")) {
                temp_map.put("SVT_HR_Low",xmlPullParser.nextText());
            } else if (lable.equals("SVT_HR_High")) {
                temp_map.put("SVT_HR_High",xmlPullParser.nextText());
            }  else if (lable.equals("SVT_HR_Avg")) {
                temp_map.put("SVT_HR_Avg",xmlPullParser.nextText());
            } else if (lable.equals("SVE_Ratio")) {
                temp_map.put("SVE_Ratio",xmlPullParser.nextText());
            } else if (lable.equals("SVE_Beats")) {
                temp_map.put("SVE_Beats",xmlPullParser.nextText());
            } else if (lable.equals("VE_Isolated_Ratio")) {
                temp_map.put("VE_Isolated_Ratio",xmlPullParser.nextText());
            }  else if (lable.equals("VE_Isolated_Beats")) {
                temp_map.put("VE_Isolated_Beats",xmlPullParser.nextText());
            } else if (lable.equals("VE_Couplet_Ratio")) {
                temp_map.put("VE_Couplet_Ratio",xmlPullParser.nextText());
            } else if (lable.equals("VE_Couplet_Beats")) {
                temp_map.put("VE_Couplet_Beats",xmlPullParser.nextText());
            } else if (lable.equals("VE_Triplet_Ratio")) {
                temp_map.put("VE_Triplet_Ratio",xmlPullParser.nextText());
            }  else if (lable.equals("VE_Triplet_Beats")) {
                temp_map.put("VE_Triplet_Beats",xmlPullParser.nextText());
            } else if (lable.equals("VE_Bigeminy_nEps")) {
                temp_map.put("VE_Bigeminy_nEps",xmlPullParser.nextText());
            } else if (lable.equals("VE_Bigeminy_Longest")) {
                temp_map.put("VE_Bigeminy_Longest",xmlPullParser.nextText());
            } else if (lable.equals("VE_Trigeminy_nEps")) {
                temp_map.put("VE_Trigeminy_nEps",xmlPullParser.nextText());
            } else if (lable.equals("VE_Trigeminy_Longest")) {
                temp_map.put("VE_Trigeminy_Longest",xmlPullParser.nextText());
            }  else if (lable.equals("nUserTrigs")) {
                temp_map.put("nUserTrigs",xmlPullParser.nextText());
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like MeasureInfoParse for the three HeartRate fields; HR is kept as one raw String and
     * is not split into values.
     */
    private static void HeartRateParse(String lable, XmlPullParser xmlPullParser, Map<String,Object> temp_map){
        if (temp_map == null) {
            return;
        }
        try {
            if (lable.equals("DataLen")) {
                temp_map.put("DataLen",xmlPullParser.nextText());
            } else if (lable.equals("Interval")) {
                temp_map.put("Interval",xmlPullParser.nextText());
            } else if (lable.equals("HR")) {
                temp_map.put("HR",xmlPullParser.nextText());
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
