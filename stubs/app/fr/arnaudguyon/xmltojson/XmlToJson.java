// Stand-in for the XmlToJson library (fr.arnaudguyon.xmltojson.XmlToJson): converts an XML stream to an
// org.json JSONObject by that library's rules: the root element is the single top-level key; repeated
// sibling elements become a JSONArray; attributes become keys; an element with only text becomes a
// string value; text beside attributes or child elements goes under "content"; an empty element
// becomes an empty object. Values stay strings.
package fr.arnaudguyon.xmltojson;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class XmlToJson {
    private static final String CONTENT = "content";
    private final JSONObject mJson;

    private XmlToJson(JSONObject json) {
        mJson = json;
    }

    /** The converted document, or null when the XML could not be read. */
    public JSONObject toJson() {
        return mJson;
    }

    @Override
    public String toString() {
        return mJson == null ? null : mJson.toString();
    }

    public static class Builder {
        private final InputStream mInputStream;
        private final String mEncoding;

        /** encoding null: taken from the XML declaration, UTF-8 by default. */
        public Builder(InputStream inputStream, String encoding) {
            mInputStream = inputStream;
            mEncoding = encoding;
        }

        public XmlToJson build() {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(mInputStream, mEncoding);
                JSONObject root = new JSONObject();
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        root.put(name, readElement(parser));
                        break;
                    }
                    event = parser.next();
                }
                return new XmlToJson(root);
            } catch (XmlPullParserException | IOException | JSONException e) {
                e.printStackTrace();
                return new XmlToJson(null);
            }
        }

        /** Reads the element whose START_TAG the parser is on, up to its END_TAG. */
        private static Object readElement(XmlPullParser parser)
                throws XmlPullParserException, IOException, JSONException {
            JSONObject obj = new JSONObject();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                obj.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    addChild(obj, name, readElement(parser));
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("unexpected end of document");
                }
            }
            String content = text.toString().trim();
            if (content.isEmpty()) {
                return obj;
            }
            if (obj.length() == 0) {
                return content;
            }
            obj.put(CONTENT, content);
            return obj;
        }

        private static void addChild(JSONObject obj, String name, Object child) throws JSONException {
            Object existing = obj.opt(name);
            if (existing == null) {
                obj.put(name, child);
            } else if (existing instanceof JSONArray) {
                ((JSONArray) existing).put(child);
            } else {
                JSONArray array = new JSONArray();
                array.put(existing);
                array.put(child);
                obj.put(name, array);
            }
        }
    }
}
