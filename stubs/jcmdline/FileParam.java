// Replacement of the jcmdline library (not served by any registry here): a file parameter whose
// value must have the attributes of a bit mask (bits that name no attribute are ignored).
package jcmdline;

import java.io.File;

public class FileParam extends Parameter {
    public static final int NO_ATTRIBUTES = 0;
    public static final int EXISTS = 1;
    public static final int IS_FILE = 2;
    public static final int IS_DIR = 4;
    public static final int IS_READABLE = 8;
    public static final int IS_WRITEABLE = 16;

    private final int attributes;

    public FileParam(String tag, String desc, boolean optional) {
        this(tag, desc, NO_ATTRIBUTES, optional);
    }

    public FileParam(String tag, String desc, int attributes, boolean optional) {
        super(tag, desc, optional);
        this.attributes = attributes;
    }

    @Override
    public void validateValue(String val) throws CmdLineException {
        File file = new File(val);
        check(EXISTS, file.exists(), val, "does not exist");
        check(IS_FILE, file.isFile(), val, "is not a file");
        check(IS_DIR, file.isDirectory(), val, "is not a directory");
        check(IS_READABLE, file.canRead(), val, "is not readable");
        check(IS_WRITEABLE, file.canWrite(), val, "is not writeable");
    }

    private void check(int attribute, boolean has, String val, String problem) throws CmdLineException {
        if ((attributes & attribute) != 0 && !has) {
            throw new CmdLineException(getTag() + ": " + val + " " + problem);
        }
    }

    public File getValue() {
        return isSet() ? new File(getStringValue()) : null;
    }
}
