// Replacement of the jcmdline library (not served by any registry here): parses "-tag value"
// options, flags and positional arguments, prints usage (and with -help the help text).
package jcmdline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelpCmdLineHandler implements CmdLineHandler {
    private final String helpText;
    private final String cmdName;
    private final String cmdDesc;
    private final List<Parameter> options;
    private final List<Parameter> args;

    public HelpCmdLineHandler(String helpText, String cmdName, String cmdDesc, Parameter[] options,
            Parameter[] args) {
        this.helpText = helpText;
        this.cmdName = cmdName;
        this.cmdDesc = cmdDesc;
        this.options = options == null ? List.of() : Arrays.asList(options);
        this.args = args == null ? List.of() : Arrays.asList(args);
    }

    @Override
    public void parse(String[] commandLine) {
        try {
            List<String> positional = new ArrayList<>();
            for (int i = 0; i < commandLine.length; i++) {
                String word = commandLine[i];
                if (word.equals("-help") || word.equals("-h") || word.equals("-?")) {
                    System.out.println(usage() + "\n" + helpText);
                    System.exit(0);
                }
                if (!word.startsWith("-") || word.length() == 1) {
                    positional.add(word);
                    continue;
                }
                Parameter option = find(word.substring(1));
                if (!option.takesValue()) {
                    option.addValue("true");
                } else if (++i < commandLine.length) {
                    option.addValue(commandLine[i]);
                } else {
                    throw new CmdLineException("Option " + word + " needs a value");
                }
            }
            if (positional.size() > args.size()) {
                throw new CmdLineException("Too many arguments: " + positional.subList(args.size(), positional.size()));
            }
            for (int i = 0; i < positional.size(); i++) {
                args.get(i).addValue(positional.get(i));
            }
            List<Parameter> all = new ArrayList<>(options);
            all.addAll(args);
            for (Parameter parameter : all) {
                if (!parameter.isOptional() && !parameter.isSet()) {
                    throw new CmdLineException("Missing required " + parameter.getTag());
                }
            }
        } catch (CmdLineException ex) {
            exitUsageError(ex.getMessage());
        }
    }

    private Parameter find(String tag) throws CmdLineException {
        for (Parameter option : options) {
            if (option.getTag().equals(tag)) {
                return option;
            }
        }
        throw new CmdLineException("Unknown option -" + tag);
    }

    @Override
    public void exitUsageError(String message) {
        System.err.println("ERROR: " + message + "\n" + usage());
        System.exit(1);
    }

    private String usage() {
        StringBuilder sb = new StringBuilder("Usage: " + cmdName);
        for (Parameter option : options) {
            String text = "-" + option.getTag() + (option.takesValue() ? " <value>" : "");
            sb.append(' ').append(option.isOptional() ? "[" + text + "]" : text);
        }
        for (Parameter arg : args) {
            sb.append(" ").append(arg.isOptional() ? "[" + arg.getTag() + "]" : "<" + arg.getTag() + ">");
        }
        sb.append("\n").append(cmdDesc);
        for (Parameter parameter : options) {
            sb.append("\n  -").append(parameter.getTag()).append("  ").append(parameter.getDesc());
        }
        for (Parameter parameter : args) {
            sb.append("\n  ").append(parameter.getTag()).append("  ").append(parameter.getDesc());
        }
        return sb.toString();
    }
}
