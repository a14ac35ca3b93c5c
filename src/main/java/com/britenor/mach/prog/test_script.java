package com.britenor.mach.prog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Furnish the user with the means to run a script and debug it. Also serves as an example of how
 * a script can be run out of a Java program.
 */
public class test_script extends mach_interactive {
    /**
     * Interactive script tester. It asks for the engine name, the script file, then variables to
     * set, runs the script once, and prints one variable's value afterwards.
     */
    private void run() throws Exception {
        System.out.print("Enter scripting engine name, e.g. JavaScript: ");
        String scriptType = readLine();
        ScriptEngineManager factory = new ScriptEngineManager();
        ScriptEngine engine = factory.getEngineByName(scriptType);
        File scriptFile = getInFile("Enter name of file with script to test: ");
        BufferedReader br = new BufferedReader(new FileReader(scriptFile));
        // The cast assumes the named engine supports compilation. An unknown engine name leaves
        // engine null, so this step fails.
        Compilable compiler = (Compilable) engine;
        CompiledScript script = compiler.compile(br);
        br.close();
        System.out.println("Enter variable names and values to set");
        System.out.print("Variable name, <Enter> when done: ");
        String name = readLine();
        // An empty variable name ends input, so a variable can never be given an empty name.
        while (!name.isEmpty()) {
            System.out.print("Enter value: ");
            String value = readLine();
            // Numeric values are set as doubles, anything else as a string
            try {
                // A value such as "3" is bound as the Double 3.0, not as an integer.
                engine.put(name, Double.parseDouble(value));
            } catch (NumberFormatException e) {
                engine.put(name, value);
            }
            System.out.print("Variable name, <Enter> when done: ");
            name = readLine();
        }
        script.eval();
        System.out.print("Enter name of variable to get value for: ");
        name = readLine();
        // Prints null when the variable was never set.
        System.out.println(engine.get(name));
    }
    
    /**
     * Main program
     * @param args The command line arguments
     */
    public static void main(String[] args) throws Exception {
        new test_script().run();   
	}
}
