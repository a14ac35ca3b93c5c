// Replacement of the jcmdline library (not served by any registry here): a flag, true when given.
package jcmdline;

public class BooleanParam extends Parameter {

    public BooleanParam(String tag, String desc, boolean optional) {
        super(tag, desc, optional);
    }

    @Override
    boolean takesValue() {
        return false;
    }

    public boolean isTrue() {
        return Boolean.parseBoolean(getStringValue());
    }
}
