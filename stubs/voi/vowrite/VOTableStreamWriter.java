// Stand-in for the VOTable writer library voi.vowrite: a small working replacement written from its callers.
package voi.vowrite;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Streams a VOTable 1.3 document: call writeVOTable, writeResource, writeTable, addRow for each row,
 * then endTable, endResource, endVOTable (which flushes and closes the stream). Text is XML-escaped.
 */
public class VOTableStreamWriter {

    private final PrintStream out;
    /** Datatypes of the current table's columns, to blank cells that are not valid values. */
    private final List<String> columnTypes = new ArrayList<String>();

    /** @param out where the XML is written (UTF-8 content; closed by {@link #endVOTable()}) */
    public VOTableStreamWriter(PrintStream out) {
        this.out = out;
    }

    /** Writes the XML declaration, the VOTABLE start tag and the description. */
    public void writeVOTable(VOTable votable) {
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<VOTABLE version=\"1.3\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns=\"http://www.ivoa.net/xml/VOTable/v1.3\">");
        if (votable.getDescription() != null) {
            out.println("<DESCRIPTION>" + escape(votable.getDescription()) + "</DESCRIPTION>");
        }
    }

    /** Writes the RESOURCE start tag. */
    public void writeResource(VOTableResource resource) {
        out.println("<RESOURCE>");
    }

    /** Writes the TABLE start tag, its FIELDs, and opens DATA / TABLEDATA for the rows. */
    public void writeTable(VOTableTable table) {
        out.println("<TABLE" + attribute("name", table.getName()) + ">");
        columnTypes.clear();
        Set<String> ids = new HashSet<String>();
        for (VOTableField field : table.getFields()) {
            columnTypes.add(field.getDataType() == null ? "char" : field.getDataType());
            String id = xmlId(field.getId());
            if (id != null) {
                String base = id;
                for (int n = 2; !ids.add(id); n++) {
                    id = base + "_" + n;
                }
            }
            out.println("<FIELD" + attribute("name", field.getName()) + attribute("ID", id)
                    + attribute("datatype", field.getDataType() == null ? "char" : field.getDataType())
                    + attribute("arraysize", field.getDataType() == null && field.getArraySize() == null ? "*" : field.getArraySize())
                    + "/>");
        }
        out.println("<DATA>");
        out.println("<TABLEDATA>");
    }

    /**
     * Writes one TR. A cell of a numeric or boolean column that does not hold such a value (e.g.
     * "N/A") is written empty, which VOTable reads as null.
     *
     * @param cells the cell texts (null = empty cell)
     * @param count how many of the cells to write
     */
    public void addRow(String[] cells, int count) {
        StringBuilder sb = new StringBuilder("<TR>");
        for (int i = 0; i < count; i++) {
            String type = i < columnTypes.size() ? columnTypes.get(i) : "char";
            String cell = cells[i] == null || !isValid(type, cells[i].trim()) ? "" : cells[i];
            sb.append("<TD>").append(escape(cell)).append("</TD>");
        }
        out.println(sb.append("</TR>"));
    }

    /** Closes TABLEDATA, DATA and TABLE. */
    public void endTable() {
        out.println("</TABLEDATA>");
        out.println("</DATA>");
        out.println("</TABLE>");
    }

    /** Closes RESOURCE. */
    public void endResource() {
        out.println("</RESOURCE>");
    }

    /** Closes VOTABLE, then flushes and closes the stream. */
    public void endVOTable() {
        out.println("</VOTABLE>");
        out.flush();
        out.close();
    }

    /** @return whether the text is a valid value of the VOTable datatype (text types accept anything). */
    private static boolean isValid(String type, String text) {
        try {
            switch (type) {
                case "boolean":
                    return text.matches("(?i)true|false|t|f|1|0|\\?");
                case "short":
                case "int":
                case "long":
                case "unsignedByte":
                    Long.parseLong(text);
                    return true;
                case "float":
                case "double":
                    Double.parseDouble(text);
                    return true;
                default:
                    return true;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** @return {@code  name="value"} with the value escaped, or "" for a null value. */
    private static String attribute(String name, String value) {
        return value == null ? "" : " " + name + "=\"" + escape(value) + "\"";
    }

    /** @return an XML ID (letters, digits, '_', '-', '.', not starting with a digit) made from the text, or null. */
    private static String xmlId(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : id.toCharArray()) {
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
        }
        if (!Character.isLetter(sb.charAt(0)) && sb.charAt(0) != '_') {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    /**
     * @return the text with &amp;, &lt;, &gt; and quotes escaped, non-ASCII characters as numeric
     *         references (so the output is valid whatever the stream's charset) and control
     *         characters replaced by spaces
     */
    static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int c = text.codePointAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
                        sb.append(' ');
                    } else if (c > 0x7E) {
                        sb.append("&#").append(c).append(';');
                    } else {
                        sb.append((char) c);
                    }
            }
        }
        return sb.toString();
    }
}
