/*
 * Builds a plain-text table out of named string columns that are created on first mention and kept
 * in insertion order. Each column tracks its widest entry so its cells pad to one width. Rows are
 * addressed by index across all columns. toString writes an optional header, the padded column
 * names, a dash rule and then the rows, ordered by the sort columns.
 */
package edu.belsavel.apt.utilities.io;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class TabularReportBuilder {

  private final Map<String, TableColumn> columns = new LinkedHashMap<>();
  private String header = null;
  private String columnSeparator = " ";
  private String[] sortOrder = new String[]{};
  /**
   * Compares two row indices by each sort column in turn and skips the rest once a result is
   * nonzero. Sort values are right-aligned, so with width 3 the value "5" becomes "  5" and sorts
   * before " 10".
   */
  private final Comparator<Integer> columnComparator = (rowA, rowB) -> {
    int result = 0;
    for (String columnName: sortOrder) {
      if (result == 0) {
        TableColumn column = getColumn(columnName);
        result = column.getSortData(rowA).compareTo(column.getSortData(rowB));
      }
    }
    return result;
  };

  public void setHeader(String header) {
    this.header = header;
  }

  public void setColumnSeparator(String columnSeparator) {
    this.columnSeparator = columnSeparator;
  }

  public void setSortOrder(String... sortOrderIn) {
    sortOrder = sortOrderIn;
  }

  public void appendColumns(String... columnNames) {
    Arrays.stream(columnNames).forEach(name -> getColumn(name));
  }

  /**
   * Values map by position to columns in insertion order. Extra values are ignored, and fewer
   * values than columns throws ArrayIndexOutOfBoundsException.
   */
  public void appendData(String... values) {
    int i = 0;
    for (TableColumn column: columns.values()) {
      column.addData(values[i++]);
    }
  }

  /**
   * Only this column grows, so columns can differ in length; shorter ones render blank cells for
   * missing rows.
   */
  public void appendData(String columnName, String value) {
    assert(columns.get(columnName) != null);
    getColumn(columnName).addData(value);
  }

  public void appendData(String columnName, int value) {
    appendData(columnName, String.valueOf(value));
  }

  private TableColumn getColumn(String columnName) {
    return columns.computeIfAbsent(columnName, s -> new TableColumn(columnName));
  }

  public boolean isEmpty() {
    return columns.values().stream().allMatch(o -> o.isEmpty());
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    // Generate header
    if (header != null) {
      builder.append(header).append("\n\n");
    }

    // Generate column header (and count length of header for below)
    int totalWidth = 0;
    String separator = "";
    for (TableColumn column: columns.values()) {
      builder.append(separator).append(column.getName());
      totalWidth += separator.length() + column.getName().length();
      separator = columnSeparator;
    }
    builder.append("\n");
    // Fills a char array of totalWidth with dashes, so the rule spans every name plus its
    // separators.
    builder.append(new String(new char[totalWidth]).replace('\0', '-'));
    builder.append("\n");

    // Generate table
    for (Integer row: getRowOrder()) {

      // Columns
      String rowSeparator = "";
      for (TableColumn column: columns.values()) {
        builder.append(rowSeparator).append(column.getData(row));
        rowSeparator = columnSeparator;
      }
      builder.append("\n");
    }

    return builder.toString();

  }

  private List<Integer> getRowOrder() {
    // The row count is the longest column's size, or 0 when there are no columns.
    return IntStream.range(0, columns.values().stream().mapToInt(o -> o.size()).max().orElse(0))
        .boxed()
        .sorted(columnComparator)
        .collect(Collectors.toList());
  }

  private static class TableColumn {

    private final String name;
    private final List<String> data = new ArrayList<>();
    private int width;

    private TableColumn(String name) {
      Preconditions.checkNotNull(name);
      this.name = name;
      this.width = name.length();
    }

    private void addData(String value) {
      // A null becomes "", so the width and formatting code never see null.
      value = value == null ? "" : value;
      data.add(value);
      width = Math.max(width, value.length());
    }

    private String getName() {
      // Left-justifies to the widest entry; with width 5, "id" becomes "id   ".
      return String.format("%1$-" + width + "s", name);
    }

    private String getData(int row) {
      String value = row < data.size() ? data.get(row) : "";
      return String.format("%1$-" + width + "s", value);
    }

    private String getSortData(int row) {
      String value = row < data.size() ? data.get(row) : "";
      // Right-justifies, unlike getData, so the comparator can order numeric text by magnitude.
      return String.format("%1$" + width + "s", value);
    }

    private int size() {
      return data.size();
    }

    private boolean isEmpty() {
      return data.isEmpty();
    }

  }

}
