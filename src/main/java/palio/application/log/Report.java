package palio.application.log;

/**
 * Details attached to a log record as its first parameter; the log viewer shows them as a page.
 */
public interface Report {
  /** The body of the page. */
  String getHTML();
}
