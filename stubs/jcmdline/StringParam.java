// Replacement of the jcmdline library (not served by any registry here): a String parameter,
// optionally restricted to a set of acceptable values.
package jcmdline;

import java.util.Arrays;

public class StringParam extends Parameter {
    private final String[] acceptableValues;

    public StringParam(String tag, String desc, boolean optional) {
        this(tag, desc, null, optional);
    }

    public StringParam(String tag, String desc, String[] acceptableValues, boolean optional) {
        super(tag, desc, optional);
        this.acceptableValues = acceptableValues;
    }

    @Override
    public void validateValue(String val) throws CmdLineException {
        if (acceptableValues != null && !Arrays.asList(acceptableValues).contains(val)) {
            throw new CmdLineException("Invalid value '" + val + "' for " + getTag() + ": must be one of "
                    + String.join(", ", acceptableValues));
        }
    }

    public String getValue() {
        return getStringValue();
    }
}
