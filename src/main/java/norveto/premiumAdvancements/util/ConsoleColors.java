/*
 * Wraps console text in ANSI escape sequences with a leading symbol per kind (tick, warning sign,
 * cross, arrow). Each method ends with RESET so the colour does not carry into later log output.
 */
package norveto.premiumAdvancements.util;

/**
 * ANSI-coloured console lines in the plugin's look
 */
public final class ConsoleColors {

    private static final String RESET = "\u001B[0m";

    private ConsoleColors() {
    }

    public static String separator() {
        // A 47-character double line; subSeparator uses a single line of the same length so the
        // two align.
        return "\u001B[33m" + "\u2550".repeat(47) + RESET;
    }

    public static String subSeparator() {
        return "\u001B[33m" + "\u2500".repeat(47) + RESET;
    }

    public static String header(String text) {
        return "\u001B[1;36m" + text + RESET;
    }

    public static String success(String message) {
        return "\u001B[32m  \u2713 " + message + RESET;
    }

    public static String warning(String message) {
        return "\u001B[33m  \u26A0 " + message + RESET;
    }

    public static String error(String message) {
        return "\u001B[31m  \u2716 " + message + RESET;
    }

    public static String arrow(String message) {
        // The arrow and the message get separate colours, and only the final RESET clears them.
        return "\u001B[33m  \u2192 \u001B[37m" + message + RESET;
    }
}
