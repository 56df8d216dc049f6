package edu.belsavel.libmpt.io.configuration;

import edu.belsavel.libmpt.configuration.ArrayConfiguration;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.Configuration.ModifiableConfiguration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes shutter configurations as CSV: an optional first line "# name", then one line
 * per shutter row (row 1 first) holding one state code per column (column 1 first): 1 open,
 * 0 closed, s stuck open, x stuck closed.
 */
public final class ConfigurationIO {

  private static final String NAME_PREFIX = "#";

  private ConfigurationIO() {
  }

  public static void exportConfiguration(Configuration iConfig, File iFile, InstrumentModel iModel) throws IOException {
    try (BufferedWriter lWriter = Files.newBufferedWriter(iFile.toPath(), StandardCharsets.UTF_8)) {
      if (iConfig instanceof ModifiableConfiguration m && m.getName() != null) {
        lWriter.write(NAME_PREFIX + " " + m.getName());
        lWriter.newLine();
      }
      StringBuilder lLine = new StringBuilder();
      for (int lRow = 1; lRow <= iModel.getRows(); lRow++) {
        lLine.setLength(0);
        for (int lColumn = 1; lColumn <= iModel.getColumns(); lColumn++) {
          if (lColumn > 1) {
            lLine.append(',');
          }
          lLine.append(iConfig.getShutterState(iModel.getShutter(lColumn, lRow)).getCode());
        }
        lWriter.write(lLine.toString());
        lWriter.newLine();
      }
    }
  }

  /**
   * The configuration is named by the file's "# name" line, else by the file name without
   * extension. A file of the wrong shape or with an unknown code gives an IOException.
   */
  public static ModifiableConfiguration importConfiguration(File iFile, InstrumentModel iModel) throws IOException {
    String lName = iFile.getName().replaceFirst("\\.[^.]*$", "");
    List<String> lRows = new ArrayList<>();
    try (BufferedReader lReader = Files.newBufferedReader(iFile.toPath(), StandardCharsets.UTF_8)) {
      String lLine;
      while ((lLine = lReader.readLine()) != null) {
        if (lLine.startsWith(NAME_PREFIX)) {
          lName = lLine.substring(NAME_PREFIX.length()).trim();
        } else if (!lLine.isBlank()) {
          lRows.add(lLine);
        }
      }
    }
    if (lRows.size() != iModel.getRows()) {
      throw new IOException(iFile + ": " + lRows.size() + " rows, expected " + iModel.getRows());
    }
    ModifiableConfiguration lConfig = new ArrayConfiguration(lName, iModel.shutterCount());
    for (int lRow = 1; lRow <= lRows.size(); lRow++) {
      String[] lCodes = lRows.get(lRow - 1).split(",");
      if (lCodes.length != iModel.getColumns()) {
        throw new IOException(iFile + ": row " + lRow + " has " + lCodes.length + " columns, expected " + iModel.getColumns());
      }
      for (int lColumn = 1; lColumn <= lCodes.length; lColumn++) {
        try {
          lConfig.setShutterState(iModel.getShutter(lColumn, lRow), ShutterState.fromCode(lCodes[lColumn - 1].trim()));
        } catch (IllegalArgumentException ex) {
          throw new IOException(iFile + ": row " + lRow + ", column " + lColumn + ": " + ex.getMessage(), ex);
        }
      }
    }
    return lConfig;
  }
}
