// Stand-in for the host: registers the typed commands and dispatches a typed line to them.
package com.st.components.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class CommandLineManager {
    private static final Map<String, String> USAGES = new LinkedHashMap<>();
    private static final Map<String, Predicate<String[]>> HANDLERS = new LinkedHashMap<>();

    private CommandLineManager() {
    }

    public static void addCommand(String name, String usage, int argCount, Predicate<String[]> handler) {
        USAGES.put(name, usage);
        HANDLERS.put(name, handler);
    }

    /**
     * Runs the longest registered command that starts the line with the remaining words as args;
     * prints the usage when the handler returns false or throws.
     */
    public static boolean execute(String line) {
        String text = line.trim();
        String command = null;
        for (String name : HANDLERS.keySet()) {
            if ((text.equals(name) || text.startsWith(name + " "))
                    && (command == null || name.length() > command.length())) {
                command = name;
            }
        }
        if (command == null) {
            System.out.println("Unknown command: " + text);
            return false;
        }
        String rest = text.substring(command.length()).trim();
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        boolean done;
        try {
            done = HANDLERS.get(command).test(args);
        } catch (RuntimeException e) {
            done = false;
        }
        if (!done) {
            System.out.println("Usage: " + USAGES.get(command) + " (got " + Arrays.toString(args) + ")");
        }
        return done;
    }
}
