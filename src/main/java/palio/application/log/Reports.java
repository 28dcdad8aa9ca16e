package palio.application.log;

public class Reports {

  /**
   * A report of the given text, shown as it is: preformatted, with the HTML special characters
   * escaped.
   */
  public static Report createStaticReport(final String text) {
    // The extra 16 covers the eleven characters of the pre tags; each escaped character adds three
    // or four more, and the builder then grows.
    final StringBuilder html = new StringBuilder(text.length() + 16).append("<pre>");
    for (char c : text.toCharArray()) {
      switch (c) {
        case '<': html.append("&lt;"); break;
        case '>': html.append("&gt;"); break;
        case '&': html.append("&amp;"); break;
        default: html.append(c);
      }
    }
    html.append("</pre>");
    return new Report() {
      public String getHTML() { return html.toString(); }
    };
  }
}
