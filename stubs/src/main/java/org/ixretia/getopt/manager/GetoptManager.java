/*
 * Stand-in for the maker's command-line option parser (outside code that can't be had here), in the
 * manner of getopt_long: long options (--name, --name=value) and short ones (-c, -cvalue). argMode 0
 * takes no value, 1 requires one, 2 takes an optional one; a value not attached to its option is the
 * next argument (for mode 2 only when that argument is not itself an option). For each option found,
 * process() calls the registered method of the target with the value (null when there is none). An
 * unknown option or a missing value is reported on stderr with the program name and the target's
 * error handler (int code, int option) is called: code '?' for an unknown option, ':' for a missing
 * value; option is the short option character, 0 for a long option. Arguments that are not options
 * are skipped; "--" ends the options.
 */
package org.ixretia.getopt.manager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class GetoptManager {

    private final String programName;
    private final String[] args;
    private final Object target;
    private final String errorHandler;
    private final Map<String, Option> longOptions = new HashMap<String, Option>();
    private final Map<Character, Option> shortOptions = new HashMap<Character, Option>();

    public GetoptManager(String programName, String[] args, Object target, String errorHandler) {
        this.programName = programName;
        this.args = args;
        this.target = target;
        this.errorHandler = errorHandler;
    }

    public void addOption(String name, int argMode, String method) {
        longOptions.put(name, new Option(argMode, method));
    }

    public void addOption(char name, int argMode, String method) {
        shortOptions.put(Character.valueOf(name), new Option(argMode, method));
    }

    public void process() throws Exception {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--")) {
                return;
            }
            String name;
            Option option;
            String value = null;
            char optopt;
            if (arg.startsWith("--")) {
                name = arg.substring(2);
                int eq = name.indexOf('=');
                if (eq >= 0) {
                    value = name.substring(eq + 1);
                    name = name.substring(0, eq);
                }
                option = longOptions.get(name);
                name = "--" + name;
                optopt = 0;
            } else if (arg.startsWith("-") && arg.length() > 1) {
                optopt = arg.charAt(1);
                name = "-" + optopt;
                option = shortOptions.get(Character.valueOf(optopt));
                if (arg.length() > 2) {
                    value = arg.substring(2);
                }
            } else {
                continue;
            }
            if (option == null) {
                System.err.println(programName + ": unrecognized option '" + arg + "'");
                error('?', optopt);
                continue;
            }
            if (option.argMode == 0 && value != null) {
                System.err.println(programName + ": option '" + name + "' doesn't allow an argument");
                error('?', optopt);
                continue;
            }
            if (value == null && i + 1 < args.length
                    && (option.argMode == 1 || (option.argMode == 2 && !args[i + 1].startsWith("-")))) {
                value = args[++i];
            }
            if (value == null && option.argMode == 1) {
                System.err.println(programName + ": option '" + name + "' requires an argument");
                error(':', optopt);
                continue;
            }
            call(option.method, new Class[]{String.class}, new Object[]{value});
        }
    }

    private void error(int code, int optopt) throws Exception {
        call(errorHandler, new Class[]{int.class, int.class}, new Object[]{code, optopt});
    }

    private void call(String method, Class[] types, Object[] values) throws Exception {
        Method m = target.getClass().getMethod(method, types);
        try {
            m.invoke(target, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw (Error) cause;
        }
    }

    private static final class Option {
        final int argMode;
        final String method;

        Option(int argMode, String method) {
            this.argMode = argMode;
            this.method = method;
        }
    }
}
