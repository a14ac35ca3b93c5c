// Replacement of the jcmdline library (not served by any registry here): an option (-tag value) or a
// positional argument, required unless optional, holding the values given on the command line.
package jcmdline;

import java.util.ArrayList;
import java.util.List;

public abstract class Parameter {
    private final String tag;
    private final String desc;
    private final boolean optional;
    private final List<String> values = new ArrayList<>();

    protected Parameter(String tag, String desc, boolean optional) {
        this.tag = tag;
        this.desc = desc;
        this.optional = optional;
    }

    public String getTag() {
        return tag;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isSet() {
        return !values.isEmpty();
    }

    /** Whether the option is followed by a value; a flag is not. */
    boolean takesValue() {
        return true;
    }

    /** Checks a value before it is taken; throws CmdLineException for one that is not valid. */
    public void validateValue(String val) throws CmdLineException {
    }

    void addValue(String val) throws CmdLineException {
        validateValue(val);
        values.add(val);
    }

    protected String getStringValue() {
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }
}
