package com.britenor.mach.util.pam_expression;

import com.britenor.mach.util.MachRuntimeException;

import java.util.Hashtable;
import java.util.Vector;

public class parsexp {
    // ---------------------------------------------------------------------------------------
    // Variables
    // ---------------------------------------------------------------------------------------
    int icount;
    int icurpos;
    int ibuflen;
    boolean eol;
    String lastToken;
    String stringBuffer;
    String token;
    String tvalue;
    boolean debug = false, bigDebug = false;

    Vector<String> operation;
    Vector<String> optype;

    public static final String functions[] = { "SIN", // must be upcase
            "COS", //
            "TAN", //
            "LOG", //
            "ATAN", //
            "ABS", //
            "SQRT", //
            "LOG10", //
            "EXP", //
            "ATAN2", //
            "AINT", //
            "AMOD", //
            "AMIN", //
            "AMAX", //
            "MISSINGVALUE", //
            "ASIN", //
            "ACOS", //
            "USER_OVERRIDE", //
            "RECALC", //
            "EQUALS", //
            "GTE", //
            "GT", //
            "LT", //
            "LTE", //
            "AND", //
            "OR", //
            "XOR", //
            "NOT", //
            "IF", //
            "TRUE", //
            "FALSE", //
            "IFS", //
            "SWITCH", //
            "IN_TOL_ABS", //
            "IN_TOL_PCT", //
            "REMOVE", //
            "USER_OVERRIDE_REMOVE", //
    };

    static Hashtable<Integer, String> errormessages = new Hashtable<Integer, String>(20);

    int novalneeded;
    int nopoint;
    int nodir;
    Double[] values = null;
    int[] ipoint = null;
    String[] directives = null;
    String[] variables = null;

    static {

        errormessages.put(new Integer(-142), new String("Function argument ends in an unexpected terminator - something other than ','."));
        errormessages.put(new Integer(-162),
                new String(
                        "Unexpected terminator in a function argument list.  This most often occurs when fewer arguments are found in a function than are expected."));
        errormessages.put(new Integer(-163),
                new String(
                        "Unexpected terminator in a function argument list.  This most often occurs when more arguments are found in a function than are expected."));
        errormessages.put(new Integer(-26), new String("Invalid floating point constant"));
        errormessages.put(new Integer(-81),
                new String("While working on a FORTRAN function, unable to find the expected left parenthesis.  This error is never trapped because the lexical analysis does not recognize a FORTRAN function unless it is followed immediately by a left parenthesis."));
        errormessages.put(new Integer(-82), new String("Mismatched parentheses on a FORTRAN function, trailing parenthesis missing."));
        errormessages.put(new Integer(-84), new String("Mismatch parentheses, trailing parenthesis missing."));
        errormessages.put(new Integer(-85),
                new String(
                        "Unexpected terminator encountered.  This error occurs most often when the expression string ends in a +, -, / or **.  This error also occurs when nothing appears between matched parentheses not connected to a variable."));
        errormessages.put(new Integer(-102), new String("Line ended while parsing a number.  E format was indicated but not completed."));
        errormessages.put(new Integer(-104), new String("Line ended while parsing a number.  E+ or E- format indicated but not completed."));
        errormessages.put(new Integer(-105),
                new String(
                        "Non numeric character found while parsing a number.  E+ or E- formats indicated with some non numeric character following."));
        errormessages.put(new Integer(-106),
                new String("Non numeric character found while parsing for a number.  E format indicated with some non numeric character following."));
        errormessages.put(new Integer(-12),
                new String(
                        "Parsing terminated before the end of the line.  Most commonly occurs when an extra right parenthesis appears in the expression."));
        errormessages.put(new Integer(-31),
                new String(
                        "Invalid character parsed.  Valid characters are upper and lower case alpha, all numerals, and the following: @ $ _ * + - / ( ) ,"));
        errormessages.put(new Integer(-131), new String("Unmatched parentheses connected with a variable"));
        errormessages.put(new Integer(-91),
                new String("Unexpected end of line encountered while trying to parse exponentiation.  This occurs most often when the input string ends in an *."));
    }

    // -----------------------ACCESSORS----------------------------------
    public String[] getVariables() {
        return variables;
    }

    public String[] getDirectives() {
        return directives;
    }

    public Double[] getDoubles() {
        return values;
    }

    public int[] getInts() {
        return ipoint;
    }

    // ---------------------METHODS--------------------------------------

    //This function parses the argument list for functions that accept
    //any number of arguments; the argument count is stored ahead of the arguments
    private void getunlimitedargs() throws BadExpression {
        // There can be an indefinite number of arguments in the function. Possible args are
        // 1.)Logical expressions
        // 2.)Double constants
        // 3.)Function names
        // 4.)Other scalars
        int iargcount = 0;

        Vector<String> argop = new Vector<String>(2, 2);
        Vector<String> argtype = new Vector<String>(2, 2);

        while (true) {
            // this next bit loads the argument into an other vector,
            // so storing the arguments of a function is the last thing done
            String[] results = expression();
            String temp1 = results[0];
            String temp1type = results[1];
            iargcount++;
            argop.add(temp1);
            argtype.add(temp1type);
            // A ')' ends the list. Anything other than ',' here is rejected with -142.
            if (token.equals(")")) {
                // store arguments
                operation.addElement("" + iargcount);
                optype.addElement("ARGCOUNT");
                for (int i = 0; i < argop.size(); i++) {
                    operation.addElement(argop.elementAt(i));
                    optype.addElement(argtype.elementAt(i));
                }
                return;
            }
            if (!token.equals(",")) {
                syntaxError(-142);
            }
            getscan();
        }
    } // end getunlimitedargs

    // This function parses wellformed functions with argument lists of a limited size
    private void getfixedargs(int maxnoargs) throws BadExpression {
        Vector<String> argop = new Vector<String>(2, 2);
        Vector<String> argtype = new Vector<String>(2, 2);
        // The logic for the following loop passes over the commas until
        // the limit of the argument list is reached, then a right parentheses
        // is expected

        int i;
        for (i = 0; i < maxnoargs; i++) {
            // this next bit loads the argument into an other vector,
            // so storing the arguments of a function is the last thing done
            String[] results = expression();
            argop.add(results[0]);
            argtype.add(results[1]);
            if (token.equals(",")) {
                getscan();
            } else if (!token.equals(")")) {
                syntaxError(-162);
            }
        }
        // After maxnoargs arguments, a ',' was consumed but no ')' follows, so there are too many
        // arguments.
        if (!token.equals(")")) { // after max args found there are too many arguments
            syntaxError(-163);
        }
        // store arguments
        for (i = 0; i < argop.size(); i++) {
            operation.addElement(argop.elementAt(i));
            optype.addElement(argtype.elementAt(i));
        }

    } // end getfixedargs

    private void getArguments(int maxnoargs) throws BadExpression {
        // possible values of the arg list count
        // >= 0 => fixed maximum number of arguments
        // -1   => unlimited number of arguments
        //  getscan is called after the first token loaded in this method
        if (maxnoargs < 0) {
            getunlimitedargs();
        } else {
            getfixedargs(maxnoargs);
        }

    } // end getArguments

    // returns the maximum number of arguments for each function,
    // -1 for an unlimited number
    private int argumentCount(String function) {

        String temp = function.toUpperCase();

        if (temp.equals("AMOD") || temp.equals("ATAN2") || temp.equals("GTE") || temp.equals("GT") || temp.equals("LT") || temp.equals("LTE") || temp.equals("XOR")) {
            return 2;
        } else if (temp.equals("AMIN") || temp.equals("AMAX") || temp.equals("MISSINGVALUE") || temp.contains("::") || // variables in a function
        temp.equals("RECALC") || temp.equals("EQUALS") || temp.equals("AND") || temp.equals("OR") || temp.equals("IF") || temp.equals("USER_OVERRIDE")
                || temp.equals("USER_OVERRIDE_REMOVE") || temp.equals("IFS") || temp.equals("SWITCH") || temp.equals("IN_TOL_ABS")
                || temp.equals("IN_TOL_PCT")) {
            return -1;
        } else if (temp.equals("TRUE") || temp.equals("FALSE") || temp.equals("REMOVE")) {
            return 0;
        } // end else

        // Every other name in functions, such as SIN or SQRT, takes exactly one argument.
        return 1; // allow only one argument for anything else
    } // end argumentCount

    /**
     * Flattens the postfix operation/optype vectors into values, variables, directives and ipoint.
     * Slots in values are laid out as variables first, then constants and argument counts, then
     * one slot per operation. ipoint holds 1-based positions into that layout. For example, "a+2"
     * gives the entries a VARIABLE, 2 CONSTANT, + OPERATION, 1 NODE. Then novars=1 and numconst=1,
     * so ipoint = {1, 2, 3, 3}, values[1] = 2.0 and directives = {"+"}.
     */
    private void store() throws BadExpression {

        int icurvars = 0;
        int inode = 0;
        int icurdir = 0;
        int novars = 0, numconst = 0, numnode = 0, numargcount = 0;
        // Calculate array sizes
        for (int i = 0; i < optype.size(); i++) {
            String type = optype.elementAt(i);
            if (type.equals("VARIABLE")) {
                novars++;
            } else if (type.equals("CONSTANT")) {
                numconst++;
            } else if (type.equals("OPERATION")) {
                numnode++;
            } else if (type.equals("ARGCOUNT")) {
                numargcount++;
            } else if (!type.equals("NODE")) {
                // This should never happen, if it does the grammar is mismatched
                System.out.println("type: " + type);
                throw new MachRuntimeException("store - internal error: 21");
            }
        }
        if (debug) {
            System.out.println("novars: " + novars + " numconst: " + numconst + " numargcount: " + numargcount + " numnode: " + numnode);
        }

        novalneeded = novars + numconst + numargcount + numnode;
        nopoint = optype.size();
        nodir = numnode;
        values = new Double[novalneeded];
        variables = new String[novars];
        ipoint = new int[nopoint];
        directives = new String[nodir];

        // Load up the arrays
        int icurconst = novars;
        // Operation slots start after all variables, constants and argument counts. The
        // pre-increment below makes the k-th operation land on novars+numconst+numargcount+k.
        int icurnode = novars + numconst + numargcount;
        for (int i = 0; i < optype.size(); i++) {
            String op = operation.elementAt(i);
            String type = optype.elementAt(i);
            if (debug) {
                System.out.println("Operation, optype: " + op + " " + type);
            }
            if (type.equals("VARIABLE")) {
                variables[icurvars] = op;
                // Variable positions are 1-based. Their values slots are left empty here.
                ipoint[i] = icurvars + 1;
                icurvars++;
            } else if (type.equals("CONSTANT") || type.equals("ARGCOUNT")) {
                // constants and argument counts are stored as values after the variables
                try {
                    // Argument counts pass through here too, so a count string such as "3" becomes
                    // 3.0.
                    values[icurconst] = Double.valueOf(op).doubleValue();
                } catch (Exception e) {
                    syntaxError(-26); // invalid constant
                }
                icurconst++;
                // Incremented before storing, so the position is 1-based like the variables.
                ipoint[i] = icurconst;
            } else if (type.equals("OPERATION")) {
                directives[icurdir] = op.toUpperCase();
                icurnode++;
                ipoint[i] = icurnode;
                icurdir++;
            } else if (type.equals("NODE")) {

                try {
                    inode = Integer.parseInt(op);
                } catch (Exception e) {
                    throw new MachRuntimeException("store NODE: -27");
                }
                // Node numbers come from tempstore in the same order as the OPERATION entries are
                // appended. So node k points at the same slot as the k-th operation.
                ipoint[i] = (inode + novars + numconst + numargcount);
            } else {
                // This should never happen, if it does the grammar is mismatched
                throw new MachRuntimeException("Invalid op store");
            }
        }
    }

    private String[] makeResults(String name, String type) throws BadExpression {
        if (name == null) {
            syntaxError(-1000);
        }
        if (type == null) {
            syntaxError(-1002);
        }
        String[] results = new String[2];
        results[0] = name;
        results[1] = type;
        return results;
    }

    /**
     * Expects the current token to start a factor and leaves the token after it loaded. For a
     * function, the function name is appended after its arguments, giving postfix order. A factor
     * in parentheses builds no node of its own and returns the inner result.
     */
    private String[] absFactor() throws BadExpression {
        String absName = null;
        String absType = null;
        if (debug) {
            System.out.println("Entering absFactor ()");
        }
        if (token.equals("CONSTANT")) {
            absName = tvalue;
            absType = "CONSTANT";
        } else if (token.equals("FUNCTION")) {
            // These are built in functions
            String function = tvalue;
            getscan();
            if (!token.equals("(")) {
                syntaxError(-81);
            }
            getscan();
            // The maximum number of arguments is set before entering the method
            int maxnoargs = argumentCount(function);
            getArguments(maxnoargs);
            if (!token.equals(")")) {
                syntaxError(-82);
            }
            operation.addElement(function);
            optype.addElement("OPERATION");
            absName = tempstore();
            absType = "NODE";
        } else if (token.equals("VARIABLE")) {
            absName = tvalue;
            absType = "VARIABLE";
        } else if (token.equals("(")) {
            getscan();
            String[] results = expression();
            absName = results[0];
            absType = results[1];
            if (!token.equals(")")) {
                syntaxError(-84);
            }
        } else {
            // Reached for ')', ',', EOL or an operator where an operand is needed.
            syntaxError(-85);
        }
        getscan();
        if (debug) {
            System.out.println("Exiting absFactor ()");
        }
        return makeResults(absName, absType);

    } // end absFactor

    /**
     * A leading sign is applied to the following absFactor only. "-a**2" therefore becomes
     * (-1*a)**2, not -(a**2).
     */
    private String[] factor() throws BadExpression {
        String temp1 = new String();
        String temp1type = new String();
        if (debug) {
            System.out.println("Entering factor ()");
        }
        // factor         ---> UNARY absFactor | absFactor
        // absFactor      ---> function | constant | variable | "( expression )"
        String[] results;
        if (token.equals("UNARY")) {
            String polarity = tvalue;
            getscan();
            results = absFactor();
            temp1 = results[0];
            temp1type = results[1];
            // a unary +/- is stored as a multiplication by +1 or -1
            operation.addElement(polarity + "1");
            optype.addElement("CONSTANT");
            operation.addElement(temp1);
            optype.addElement(temp1type);
            if (debug && temp1type.equals("VARIABLE"))
                System.out.println("factor (): " + "VARIABLE: " + temp1);
            operation.addElement("*");
            optype.addElement("OPERATION");
            results = new String[2];
            results[0] = tempstore();
            results[1] = "NODE";
        } else {
            results = absFactor();
        }
        if (debug) {
            System.out.println("Exiting factor ()");
        }
        return results;
    } // end factor

    // Right operand of '**', parsed as a full value so exponentiation is right associative
    private String[] power() throws BadExpression {
        if (debug) {
            System.out.println("Entering power ()");
        }

        return value();
    } // end power

    /**
     * Appends operands then operator, keeping postfix order, and returns the new node in place of
     * the left operand.
     */
    private String[] value() throws BadExpression {
        String temp1 = new String();
        String temp2 = new String();
        String temp1type = new String();
        String temp2type = new String();
        String terminal = new String();
        if (debug) {
            System.out.println("Entering value ()");
        }

        String results[] = factor();
        temp1 = results[0];
        temp1type = results[1];
        while (token.equals("**")) {
            terminal = token;
            getscan();
            results = power();
            temp2 = results[0];
            temp2type = results[1];
            // appends ( name, type, name, type, "**", "OPERATION") to the operation vectors
            operation.addElement(temp1);
            optype.addElement(temp1type);
            if (debug && temp1type.equals("VARIABLE"))
                System.out.println("value (): " + "VARIABLE: " + temp1);
            operation.addElement(temp2);
            optype.addElement(temp2type);
            if (debug && temp2type.equals("VARIABLE"))
                System.out.println("value (): " + "VARIABLE: " + temp2);
            operation.addElement(terminal);
            optype.addElement("OPERATION");
            temp1 = tempstore();
            temp1type = "NODE";

        }
        if (debug) {
            System.out.println("Exiting value ()");
        }

        return makeResults(temp1, temp1type);

    } // end value

    /**
     * '*' and '/' associate left: "a/b/c" is (a/b)/c, because each new node becomes temp1.
     */
    private String[] term() throws BadExpression {
        String temp1 = new String();
        String temp2 = new String();
        String temp1type = new String();
        String temp2type = new String();
        String terminal = new String();

        if (debug) {
            System.out.println("Entering term ()");
        }

        String results[] = value();
        temp1 = results[0];
        temp1type = results[1];
        while (token.equals("*") || token.equals("/")) {
            terminal = token;
            getscan();
            results = value();
            temp2 = results[0];
            temp2type = results[1];
            operation.addElement(temp1);
            optype.addElement(temp1type);
            if (debug && temp1type.equals("VARIABLE"))
                System.out.println("term (): " + "VARIABLE: " + temp1);
            operation.addElement(temp2);
            optype.addElement(temp2type);
            if (debug && temp2type.equals("VARIABLE"))
                System.out.println("term (): " + "VARIABLE: " + temp2);
            operation.addElement(terminal);
            optype.addElement("OPERATION");
            temp1 = tempstore();
            temp1type = "NODE";

        }
        return makeResults(temp1, temp1type);

    } // end term

    /**
     * Node numbers start at 1 after parse resets icount, and they grow by one per operation
     * appended. store relies on this matching order.
     */
    private String tempstore() {
        // returns the next node number
        icount++;
        return "" + icount;

    } //end tempstore

    /**
     * Reads digits, an optional fraction and an optional exponent with a required digit after E or
     * E+/E-. A leading '.' is accepted here and checked later by Double.valueOf in store.
     */
    private String getNumber(char x) throws BadExpression {
        StringBuffer value = new StringBuffer(10);
        value.append(x);

        x = getDigits(value);
        if (!eol && x == '.') {
            value.append(x);
            x = getDigits(value);
        }

        if (!eol && ((x == 'e') || (x == 'E'))) {
            value.append(x);
            x = getNextChar();
            if (eol) {
                syntaxError(-102);
            }
            value.append(x);
            if ((x != '+') && (x != '-')) {
                if (Character.isDigit(x)) {
                    x = getDigits(value);
                } else {
                    syntaxError(-106); // non numeric character found
                }
            } else {
                x = getNextChar();
                if (eol) {
                    syntaxError(-104);
                }
                if (!Character.isDigit(x)) {
                    syntaxError(-105);
                }
                value.append(x);
                x = getDigits(value);
            }
        }
        // Pushes back the character read past the number so getscan sees it next. At end of line
        // eol stays set, so the next read still yields EOL.
        icurpos--;

        return value.toString();

    } // end getNumber

    /**
     * Returns the first non-digit read, which has already been consumed.
     */
    private char getDigits(StringBuffer value) {
        //This is just a method to get digits separated out for the getNumber method()
        char x = getNextChar();
        while ((!eol) && (Character.isDigit(x))) {
            value.append(x);
            x = getNextChar();
        }

        return x;

    } // end getDigits

    private String charToString(char x) {
        char[] y = new char[1];
        y[0] = x;
        return new String(y);
    } // end charToString

    /**
     * Parses one expression into the operation and optype vectors and then flattens them into the
     * arrays returned by the accessors. An empty string is parsed as "0", and text left over after
     * a complete expression fails with -12.
     */
    public void parse(String string) throws BadExpression {
        String[] results;
        if (string.equals("")) {
            // an empty expression is parsed as zero
            stringBuffer = "0";
        } else {
            if (debug) {
                System.out.println("StringBuffer: " + string);
            }
            stringBuffer = string;
        }
        lastToken = "BOL";

        // Initialize string scanning pointer
        icurpos = 0;
        eol = false;
        ibuflen = stringBuffer.length();
        icount = 0;
        operation = new Vector<String>(2, 2);
        optype = new Vector<String>(2, 2);
        // Move past start of line
        getscan();
        results = expression();
        if (!token.equals("EOL")) {
            syntaxError(-12);
        }
        operation.addElement(results[0]);
        optype.addElement(results[1]);
        if (debug && results[1].equals("VARIABLE"))
            System.out.println("parse (): " + "VARIABLE: " + results[0]);

        store();

    } // end parse

    /**
     * Lowest precedence level. '+' and '-' associate left, in the same way as term().
     */
    private String[] expression() throws BadExpression {
        String temp1 = new String();
        String temp2 = new String();
        String temp1type = new String();
        String temp2type = new String();
        String terminal = new String();
        if (debug) {
            System.out.println("Entering expression ()");
        }

        String[] results = term();
        temp1 = results[0];
        temp1type = results[1];
        while (token.equals("+") || token.equals("-")) {
            terminal = token;
            getscan();
            results = term();
            temp2 = results[0];
            temp2type = results[1];
            operation.addElement(temp1);
            optype.addElement(temp1type);
            if (debug && temp1type.equals("VARIABLE"))
                System.out.println("expression (): " + "VARIABLE: " + temp1);
            operation.addElement(temp2);
            optype.addElement(temp2type);
            if (debug && temp2type.equals("VARIABLE"))
                System.out.println("expression (): " + "VARIABLE: " + temp2);
            operation.addElement(terminal);
            optype.addElement(new String("OPERATION"));
            temp1 = tempstore(); // uses the incrementing icount value
            temp1type = "NODE"; // assumed by the tempstore function
        }
        results = makeResults(temp1, temp1type); // sanity check then store in an array
        if (debug) {
            System.out.println("Exiting expression ()");
        }
        return results;

    } // end expression

    /**
     * Only ' ' is skipped, so any other whitespace reaches getscan and fails with -31. icurpos
     * ends one past the returned character, so callers back up by decrementing it. Once eol is set
     * it sticks, and every later call returns ' ' with token "EOL".
     */
    private char getNextChar() {

        int i;
        char x;
        // if at or past the end set eol.len of original string
        if (icurpos >= ibuflen) {
            if (bigDebug) {
                System.out.println("getNextChar () EOL");
            }
            token = "EOL";
            eol = true;
            return ' ';
        }
        if (eol) {
            if (bigDebug) {
                System.out.println("getNextChar () EOL");
            }
            token = "EOL";
            return ' ';
        }
        // starting at icurpos, skip over all the blanks
        for (i = icurpos; (i < ibuflen && stringBuffer.charAt(i) == ' '); i++)
            ;
        // i no longer points to a blank or its past the end of the string
        // If it i is past the end of the original string then eol == true
        eol = !(i < ibuflen);
        icurpos = (i + 1); // ++ so can work with an array index
        // at end of line a blank is returned
        if (eol) {
            if (bigDebug) {
                System.out.println("getNextChar: eol");
            }
            return ' ';
        }
        x = stringBuffer.charAt(i);
        if (bigDebug) {
            System.out.println("getNextChar: " + "eol: " + eol + " char: " + x);
        }
        return x;
    } // end getNextChar

    /**
     * Sets token to a kind such as CONSTANT, VARIABLE, FUNCTION, UNARY or EOL, or to the operator
     * text itself. tvalue carries the text where needed. lastToken is updated for the isUnary
     * check.
     */
    private void getscan() throws BadExpression {
        char nextchar;
        if (debug) {
            System.out.println("Entering getscan ()");
        }

        nextchar = getNextChar();
        if (eol) {
            token = "EOL";
            tvalue = " ";
            if (debug) {
                System.out.println("EOL in getscan");
            }
            return;
        }
        if (isOperator(nextchar)) {
            if ((nextchar == '+') || (nextchar == '-')) {
                if (isUnary()) {
                    token = "UNARY";
                    tvalue = charToString(nextchar);
                } else {
                    token = charToString(nextchar);
                    tvalue = " ";
                }
            } else if (nextchar == '*') {
                if (isExp()) {
                    token = "**";
                } else {
                    token = "*";
                }
                tvalue = " ";
            } else if (nextchar == '=') {
                token = getLogical(nextchar);
                if (!token.equals("=")) {
                    tvalue = " ";
                } else {
                    // a single '=' acts as an argument separator
                    token = ",";
                    tvalue = "=";
                }
            } else if (nextchar == '>' || nextchar == '<') {
                token = getLogical(nextchar);
                tvalue = " ";
            } else {
                token = charToString(nextchar);
                tvalue = " ";
            }
        } else {

            // Numbers cannot start with a sign. The sign is handled as a UNARY token or as a
            // binary operator.
            if (Character.isDigit(nextchar) || (nextchar == '.')) {
                tvalue = getNumber(nextchar);
                token = "CONSTANT";
            } else {
                if (isAlpha(nextchar)) {
                    String[] results = getAlpha(nextchar);
                    token = results[0];
                    tvalue = results[1];
                } else {
                    syntaxError(-31);
                }
            }
        }
        if (debug) {
            System.out.println("getscan: token: " + token);
            System.out.println("getscan: tvalue: " + tvalue);
        }
        lastToken = token;

    } // end getscan

    /**
     * Returns {type, name} so getscan can load token and tvalue directly. Letters, digits, '.',
     * '#' and the isAlpha symbols continue a name.
     */
    private String[] getAlpha(char y) throws BadExpression {
        StringBuffer value = new StringBuffer(10);
        value.append(y);
        char x;
        for (x = getNextChar(); (!eol) && (Character.isDigit(x) || (isAlpha(x)) || (x == '.') || (x == '#')); x = getNextChar()) {
            value.append(x);
        }
        // A name followed by '(' is a function if it is a known function name,
        // otherwise the parenthesized part belongs to the variable name.
        // A name without '(' is a variable.
        String alphaType;
        if (!eol && x == '(') {
            if (isFunction(value.toString())) {
                alphaType = "FUNCTION";
            } else {
                // An unknown name followed by '(' keeps the whole bracketed text in the variable
                // name. For example "x(1)+y" yields the variable "x(1)".
                value.append('(');
                matchParen(value);
                // Reads one character past the closing ')' so that the shared icurpos-- below
                // backs up onto it.
                getNextChar();
                alphaType = "VARIABLE";
            }
        } else {
            alphaType = "VARIABLE";
        }
        String alphaName = value.toString();
        icurpos--;
        if (debug) {
            System.out.println("getAlpha: " + "alphaType: " + alphaType);
            System.out.println("getAlpha: " + "alphaName: " + alphaName);
        }
        return makeResults(alphaType, alphaName);
    } // end getAlpha()

    /**
     * icount starts at 0 after the opening '(' and the loop stops at the ')' that takes it to -1.
     * Nested pairs are kept in the name, and reaching end of line first fails with -131.
     */
    private void matchParen(StringBuffer value) throws BadExpression {
        int icount = 0;
        char x;
        //get characters until all the parens close
        //if eol encountered while they're open
        while (!(icount < 0)) {
            x = getNextChar();
            if (eol) {
                syntaxError(-131); // unmatched parens failure
            }
            value.append(x);
            if (x == '(') {
                icount++;
            } else if (x == ')') {
                icount--;
            }
        }
    } // end matchParen

    /**
     * Matching is case-insensitive against functions, which is why the table must stay upper case.
     */
    private boolean isFunction(String name) {
        // check over the functions to see if it matches, if it matches then its a function
        String upperName = name.toUpperCase();
        for (int i = 0; i < functions.length; i++) {
            if (upperName.equals(functions[i])) {
                return true;
            }
        }
        // if there is a "::" in the name it is treated as a function
        // for the purposes of the parser
        if (name.contains("::")) {
            return true;
        }
        return false;
    } // end is function()

    /**
     * Codes with no message in the table are reported as the bare number, for example "-1000".
     */
    private void syntaxError(int errorCode) throws BadExpression {
        String message = errormessages.get(new Integer(errorCode));
        if (message == null)
            message = errorCode + "";
        throw new BadExpression(message);
    }

    /**
     * Called after one '*'. A second '*' is consumed as "**", and anything else is pushed back. A
     * '*' at the end of the line fails with -91.
     */
    private boolean isExp() throws BadExpression {
        char x = getNextChar();
        if (eol) {
            syntaxError(-91);
        }
        if (x == '*') {
            return true;
        }
        icurpos--;
        return false;

    } // end isExp

    /**
     * Combines the two-character forms "=<", "=>", "==", ">=" and "<=". Otherwise the second
     * character is pushed back. A comparison character at the end of the line fails with -91.
     */
    private String getLogical(char lastChar) throws BadExpression {

        char x = getNextChar();

        if (eol) {
            syntaxError(-91);
        }

        // which alternative do we have, might be a single character
        if ((lastChar == '=' && (x == '<' || x == '>' || x == '=')) || (x == '=' && (lastChar == '>' || lastChar == '<'))) {
            return lastChar + "" + x;
        }
        icurpos--; // back up
        return lastChar + ""; // convert char to a string

    } // end getLogical

    /**
     * A sign is unary only at the start, after '(' or after ',', including a ',' made from a lone
     * '='. After an operator such as '*', a sign is read as binary and fails in absFactor.
     */
    private boolean isUnary() {
        // Only unary expressions follow one of these tokens
        return lastToken.equals("(") || lastToken.equals("BOL") || lastToken.equals(",");
    } // end isUnary

    private boolean isAlpha(char x) {
        // letters and '#' plus a few other name characters
        if (Character.isLetter(x) || x == '#') {
            return true;
        }
        if ("_:$@\\~".indexOf(x) >= 0) {
            return true;
        }
        return false;
    } // end isAlpha

    /**
     * '=', '<' and '>' count as operators here, so they never start a name or a number.
     */
    private boolean isOperator(char x) {
        String operLegal = "+-/*()><=,";

        if (operLegal.indexOf(x) >= 0) {
            return true;
        }
        return false;

    } // end isOperator

}
