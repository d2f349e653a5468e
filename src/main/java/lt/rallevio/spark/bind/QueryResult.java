package lt.rallevio.spark.bind;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor read as text: its column names and its rows, each row a string per column.
 */
public class QueryResult {
    private final List<String> names = new ArrayList<String>();

    private final List<String[]> rows = new ArrayList<String[]>();

    private String[] row;

    public void addName(String name) {
        names.add(name);
    }

    /**
     * Fills a column, counted from 0, of the row being built.
     */
    public void addValue(int column, String value) {
        if (row == null) {
            // A row is sized by the names known when its first value arrives, so add every name
            // first; a column past that width throws.
            row = new String[names.size()];
        }
        row[column] = value;
    }

    /**
     * Ends the row being built; the next addValue starts a new one.
     */
    public void addRow() {
        // addRow with no values adds an all-null row of the current width.
        rows.add(row == null ? new String[names.size()] : row);
        row = null;
    }

    public List<String> getNames() {
        return names;
    }

    public List<String[]> getRows() {
        return rows;
    }
}
