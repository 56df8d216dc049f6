/**
 * Declares the utilities module, exporting the edu.belsavel.utilities packages plus
 * gov.nasa.gsfc.util and its gui subpackage, and naming every module it reads. Packages left off
 * the exports list stay closed to other modules even when their classes are public.
 */
module edu.belsavel.utilities {

    exports gov.nasa.gsfc.util;
    exports edu.belsavel.utilities;

    exports edu.belsavel.utilities.csv;
    exports edu.belsavel.utilities.diagnostics;
    exports edu.belsavel.utilities.lisp;

    exports edu.belsavel.utilities.view;
    exports edu.belsavel.utilities.io;

    exports edu.belsavel.utilities.threadmon;
    exports edu.belsavel.utilities.metrics;
    exports edu.belsavel.utilities.progress;
    exports edu.belsavel.utilities.tasks;

    exports edu.belsavel.utilities.backupmanager;
    exports edu.belsavel.utilities.jdombinding;
    exports edu.belsavel.utilities.differences;
    exports edu.belsavel.utilities.collections;
    exports edu.belsavel.utilities.datastructures;
    exports edu.belsavel.utilities.swing;
    exports edu.belsavel.utilities.propertychange;
    exports edu.belsavel.utilities.DnDJTree;
    exports gov.nasa.gsfc.util.gui;
    exports edu.belsavel.utilities.tabbedtable;


    // Each required module must be found on the module path at startup, or module resolution fails
    // before any code runs.
    requires java.sql;
    requires java.logging;
    requires java.xml;
    requires java.desktop;
    requires com.google.common;
    requires jdk.management;
    requires java.prefs;
    requires java.xml.bind;
    requires javax.json;
    requires jdom2;
    requires mssql.jdbc;

    // Sibling project modules plus PDF and JSky libraries, resolved like the platform modules.
    requires edu.belsavel.siaf;
    requires edu.belsavel.CoSI;
    requires com.github.librepdf.openpdf;
    requires JSky;
}
