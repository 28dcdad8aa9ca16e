/*
 * Shows log records as a tree with a hidden root, one top-level node per record, newest first.
 * Each node is labelled with the record's time and the first line of its message, and its children
 * hold the remaining message lines and the translated error details. A record identical to the
 * previous one replaces the newest node, and at most maxErrors top-level nodes are kept.
 * createReportAction follows the selection up to its record and enables a report action when the
 * record carries a Throwable or a Report. report writes a temporary HTML file and opens it in the
 * browser.
 */
package palio.application.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import palio.application.util.BrowserLauncher;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
import palio.application.util.ErrorTranslator;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class LogViewer extends JTree
{
  /**
   * formatMessage applies the record's resource bundle and parameters.
   */
  private final SimpleFormatter logFormatter = new SimpleFormatter();

  private final int maxErrors;

  private final DefaultMutableTreeNode root;
  private final DefaultTreeModel logs;

  /**
   * Comparison key of the previous record: the message plus details when a Throwable is present,
   * otherwise the message alone.
   */
  private String lastProjectedRecord = null;
  /**
   * Record under the current selection; the selection listener writes it and report reads it.
   */
  private LogRecord currentRecord = null;

  /**
   * User object of a top-level node: JTree shows its toString as the label, while the LogRecord
   * stays available for reporting.
   */
  private class MyLogRecord {
    private final LogRecord record;
    private final String message;

    public MyLogRecord(LogRecord record, String message) {
      this.record  = record;
      this.message = message;
    }

    public String toString() {
      return message;
    }
  }


  public LogViewer(int maxErrors)
  {
    // The fresh node passed to super becomes the model root, and the fields read it back from the
    // model.
    super(new DefaultMutableTreeNode());

    logs = (DefaultTreeModel) getModel();
    root = (DefaultMutableTreeNode) logs.getRoot();

    this.maxErrors = maxErrors;

    setShowsRootHandles(false);
    setRootVisible(false);

    Utils.expandAllAfterFirstExposition(this);
  }

  public boolean addLogRecord(LogRecord record)
  {
    // Records without a message are only printed to stdout and are never added to the tree;
    // returning false keeps the frame hidden.
    if (record.getMessage() == null) {
      System.out.println("Null log message!");
      if (record.getThrown() != null)
        record.getThrown().printStackTrace();
      return false;
    }

    final String message = logFormatter.formatMessage(record);
    final String details = (record.getThrown() != null)
        ? ErrorTranslator.getErrorMessage(record.getThrown()) : null;

    boolean isRecordDuplicate;

    // Example: "x" logged twice without a Throwable is a duplicate, but "x" with an error followed
    // by plain "x" is not, because their keys differ.
    if (details != null) {
      final String projectedRecord = message + details;
      isRecordDuplicate = ((lastProjectedRecord != null) && (projectedRecord.equals(lastProjectedRecord)));
      lastProjectedRecord = projectedRecord;
    }
    else {
      isRecordDuplicate = ((lastProjectedRecord != null) && (message.equals(lastProjectedRecord)));
      lastProjectedRecord = message;
    }

    final int childCount = logs.getChildCount(root);

    DefaultMutableTreeNode lastInsertedNode = null;

    // clear leaves lastProjectedRecord set, so a match can arrive while the tree is empty; then
    // there is nothing to replace and the record counts as new.
    if (isRecordDuplicate) {
      if (childCount > 0)
        lastInsertedNode = (DefaultMutableTreeNode) logs.getChild(root, 0);
      else
        isRecordDuplicate = false;
    }

    final StringTokenizer tokenizer = new StringTokenizer(message, "\n");
    // The label is the record's time in DataFormats.timeFormat, a space, and the message up to its
    // first newline.
    final MyLogRecord r = new MyLogRecord(record, DataFormats.timeFormat.format(new Date(record.getMillis())) + ' ' + tokenizer.nextToken());

    // A new record at capacity drops the oldest node, the last one: with maxErrors 100 and 100
    // children, index 99 is removed before inserting at 0. A duplicate instead removes index 0, so
    // the count is unchanged.
    if (lastInsertedNode == null) {
      if (childCount >= maxErrors)
        logs.removeNodeFromParent((MutableTreeNode) logs.getChild(root, childCount - 1));
    }
    else // replace the duplicated newest entry
      logs.removeNodeFromParent((MutableTreeNode) logs.getChild(root, 0));

    lastInsertedNode = new DefaultMutableTreeNode(r);

    // Index 0 keeps the newest record at the top.
    logs.insertNodeInto(lastInsertedNode, root, 0);

    while(tokenizer.hasMoreTokens())
      lastInsertedNode.add(new DefaultMutableTreeNode(tokenizer.nextToken()));

    if (details != null) {
      final StringTokenizer detailTokenizer = new StringTokenizer(details, "\n");

      while(detailTokenizer.hasMoreTokens())
        lastInsertedNode.add(new DefaultMutableTreeNode(detailTokenizer.nextToken()));
    }

    // The hidden root is expanded first, so the new node and its child lines are visible.
    expandPath(new TreePath(root.getPath()));
    expandPath(new TreePath(lastInsertedNode.getPath()));

    // True only when the record did not replace a duplicate, which is the signal LogFrame uses to
    // show itself.
    return !isRecordDuplicate;
  }

  /**
   * Removes back to front so the remaining indexes stay valid, and goes through the model so the
   * tree is notified.
   */
  public void clear()
  {
    for(int index = root.getChildCount() - 1; index >= 0; index--)
      logs.removeNodeFromParent((MutableTreeNode) root.getChildAt(index));
  }

  /**
   * The action calls report by name through MethodInvocation. Each call registers one more
   * selection listener that drives the returned action's enabled state.
   */
  public Action createReportAction() {
    final Action action = new GenericAction(CommonsLanguage.getText("log-history.report"),
        new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
        new MethodInvocation(this, "report"));

    getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        final TreePath path = getSelectionPath();

        currentRecord = null;

        if (path != null) {
          Object o = path.getLastPathComponent();

          // walk up from the selected line to the node holding the record
          while (o instanceof DefaultMutableTreeNode) {
            final Object userObject = ((DefaultMutableTreeNode) o).getUserObject();

            if (userObject instanceof MyLogRecord) {
              currentRecord = ((MyLogRecord) userObject).record;
              break;
            }
            else
              o = ((DefaultMutableTreeNode) o).getParent();
          }
        }

        // The rule is: no record disables the action, a Throwable enables it, and otherwise only a
        // Report as the first parameter enables it.
        if (currentRecord == null) {
          action.setEnabled(false);
          return;
        }

        final Throwable thrown = currentRecord.getThrown();

        if (thrown != null) {
          action.setEnabled(true);
          return;
        }

        final Object[] parameters = currentRecord.getParameters();
        action.setEnabled((parameters != null) && (parameters.length > 0) && (parameters[0] instanceof Report));
      }
    });

    // The action starts disabled until a selection resolves to a reportable record.
    action.setEnabled(false);
    return action;
  }

  /**
   * Follows the same order as the listener: a Throwable takes precedence over a Report parameter.
   */
  public void report() {
    if (currentRecord == null)
      return;

    final Throwable thrown = currentRecord.getThrown();

    if (thrown != null)
      reportError(thrown);
    else {
      final Object[] parameters = currentRecord.getParameters();

      if ((parameters != null) && (parameters.length > 0) && (parameters[0] instanceof Report))
        reportReport((Report) parameters[0]);
    }
  }

  /**
   * Returns without doing anything when no browser is configured. The temporary file is deleted
   * when the JVM exits.
   */
  private void reportReport(Report report) {
    if (!BrowserLauncher.checkBrowserConfigured(this))
      return;

    try {
      final File file = File.createTempFile("report-", ".html");
      file.deleteOnExit();

      // The writer uses UTF-8, matching the charset named in the page header.
      final Writer fout = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

      try {
        final PrintWriter out = new PrintWriter(new BufferedWriter(fout, 4096));

        // The finally blocks flush and close the writers before the browser is opened, so the file
        // is complete when it is read.
        try {
          // The page is dated with the record's time, not the time the report is made.
          final Date    now  = new Date(currentRecord.getMillis());

          out.append("<html>");
          out.append("<head>");

          out.append("<meta http-eqiv=\"Content-Type\" content=\"text/html\" charset=\"UTF-8\">");
          out.append("<title>Report, generated ").append(String.valueOf(now)).append("</title>");
          out.append("</head>");

          out.append("<body>");
          out.append("<h2 align=\"center\">Report, generated ").append(String.valueOf(now)).append("</h2><p>");

          // The Report's HTML is inserted as it is, between the heading and the closing body tag.
          out.append(report.getHTML());

          out.append("</body>");
          out.append("</html>");
        }
        finally {
          out.flush();
          out.close();
        }
      }
      finally {
        fout.close();
      }

      // Any IOException, from creating the temporary file through opening it, is shown in an error
      // dialog.
      BrowserLauncher.openURL(file.toURL().toString());
    }
    catch (IOException e) {
      Messages.showErrorMessage(null, e);
    }
  }

  /**
   * Prints the standard trace, then looks for a nested exception through getNestedException,
   * getTargetException and getException, in that order. The first non-null result wins and is
   * printed recursively after "Caused by", unless it is the same object as getCause, which
   * printStackTrace has already shown. The recursion ends when no accessor yields such an
   * exception.
   */
  private static void printStackTrace(Throwable throwable, PrintWriter errorStream)
  {
    throwable.printStackTrace(errorStream);

    Throwable nestedThrowable = (Throwable) Dynamic.tryInvoke(throwable, "getNestedException", Throwable.class);

    if (nestedThrowable == null)
      nestedThrowable = (Throwable) Dynamic.tryInvoke(throwable, "getTargetException", Throwable.class);

    if (nestedThrowable == null)
      nestedThrowable = (Throwable) Dynamic.tryInvoke(throwable, "getException", Throwable.class);

    if ((nestedThrowable != null) && (nestedThrowable != throwable.getCause())) {
      errorStream.print("Caused by ");
      printStackTrace(nestedThrowable, errorStream);
    }
  }

  /**
   * Builds an HTML page with the formatted message, the translated detail lines and the full stack
   * trace, then opens it in the browser.
   */
  private void reportError(Throwable throwable)
  {
    if (!BrowserLauncher.checkBrowserConfigured(this))
      return;

    try {
      final File file = File.createTempFile("report-", ".html");
      file.deleteOnExit();

      final Writer fout = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

      try {
        final PrintWriter out = new PrintWriter(new BufferedWriter(fout, 4096));

        try {
          final String  now  = String.valueOf(new Date(currentRecord.getMillis()));

          out.append("<html>");
          out.append("<head>");

          out.append("<meta http-eqiv=\"Content-Type\" content=\"text/html\" charset=\"UTF-8\">");
          out.append("<title>Error report, generated ").append(now).append("</title>");
          out.append("</head>");

          out.append("<body>");

          out.append("<h2 align=\"center\">Error report, generated ").append(now).append("</h2>");

          out.append("<p><strong>General message</strong> :<br>");
          out.println(logFormatter.formatMessage(currentRecord));

          out.append("<p><strong>Detail message</strong> :<br>");

          final StringTokenizer tokenizer = new StringTokenizer(ErrorTranslator.getErrorMessage(throwable), "\n");

          while(tokenizer.hasMoreTokens())
            out.println(tokenizer.nextToken());

          out.append("<p><strong>Stack trace</strong> :<pre>");

          // Written inside the pre block, so the trace keeps its line breaks and indentation.
          printStackTrace(throwable, out);

          out.append("</pre>");

          out.append("</body>");
          out.append("</html>");
        }
        finally {
          out.flush();
          out.close();
        }
      }
      finally {
        fout.close();
      }

      BrowserLauncher.openURL(file.toURL().toString());
    }
    catch (IOException e) {
      Messages.showErrorMessage(null, e);
    }
  }
}
