/*
 * Turns a throwable into a text report. It holds the throwable's toString, the second argument
 * after "in", and every stack frame indented four spaces between dashed rulers. Then comes the
 * direct cause and its frames. Only one cause level is included; with no cause, the Cause section
 * stays empty.
 */
package logging;

public class ErrorReport {
    public static String buildReport(Throwable t, String tag) {
        var stackTrace = t.getStackTrace();
        var sb = new StringBuilder();
        sb.append(t.toString()).append("\n").append("in ").append(tag).append("\n\n");
        sb.append("--------- Stack trace ---------\n\n");
        for (var element : stackTrace) {
            sb.append("    ").append(element.toString()).append("\n");
        }
        sb.append("-------------------------------\n\n");

        sb.append("--------- Cause ---------\n\n");
        var cause = t.getCause();
        if (cause != null) {
            sb.append(cause.toString()).append("\n\n");
            stackTrace = cause.getStackTrace();
            for (StackTraceElement element : stackTrace) {
                sb.append("    ").append(element.toString()).append("\n");
            }
        }
        sb.append("-------------------------------\n\n");
        return sb.toString();
    }

}
