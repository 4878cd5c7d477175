package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the suggestion service's toolbar XML: the "data" attribute of each suggestion element.
 */
public class SuggestionParser {
    /**
     * Returns the suggestions in order, or null when the answer cannot be read.
     */
    public static ArrayList<String> parse(InputStream input) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            ArrayList<String> suggestions = new ArrayList<>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "suggestion".equals(parser.getName())) {
                    String data = parser.getAttributeValue(null, "data");
                    if (data != null) {
                        suggestions.add(data);
                    }
                }
            }
            input.close();
            return suggestions;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
