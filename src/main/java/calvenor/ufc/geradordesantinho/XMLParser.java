/*
 * Reads the XML in a single pass and keeps one open map while inside a candidato element. Each
 * child tag becomes a key with its text as the value, and the map joins the list when candidato
 * closes.
 */
package calvenor.ufc.geradordesantinho;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/** Turns the server's answer, <candidatos><candidato><id>…</id>…</candidato>…</candidatos>, into one map a candidate. */
public class XMLParser {

    public ArrayList<HashMap<String, String>> parse(InputStream xml) throws XmlPullParserException, IOException {
        ArrayList<HashMap<String, String>> lista = new ArrayList<HashMap<String, String>>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml, "UTF-8");
        // Null outside a candidato, so the root candidatos tag and anything between candidates is
        // skipped.
        HashMap<String, String> candidato = null;
        for (int evento = parser.getEventType(); evento != XmlPullParser.END_DOCUMENT; evento = parser.next()) {
            if (evento == XmlPullParser.START_TAG && parser.getName().equals("candidato")) {
                candidato = new HashMap<String, String>();
            } else if (evento == XmlPullParser.START_TAG && candidato != null) {
                // nextText consumes up to the child's end tag, so the loop's next() resumes after
                // it. A repeated tag name keeps its last text, and a child that holds further
                // elements makes nextText throw.
                candidato.put(parser.getName(), parser.nextText());
            } else if (evento == XmlPullParser.END_TAG && parser.getName().equals("candidato")) {
                lista.add(candidato);
                candidato = null;
            }
        }
        return lista;
    }
}
