/*
 * Builds, for each UUT, an HTML page that shows how its calculated keywords are derived, plus an
 * index page linking the UUT pages and a mapping record per keyword that goes to a .map file
 * stream. For each keyword, initialize starts a TreeMap of output rows keyed by slot number.
 * processItem, processScript, processAggregate, processCodeBasedCalculation and
 * processUUTExpression fill that map, recursing through internal keywords while
 * processExpressionName rewrites the names in each expression. output then writes the finished
 * block to a scratch file. finishUUTImpl copies the scratch file into the page, turning delimited
 * keyword names into links, and hands the page's mapping data to MachCalcMap. Nearly all working
 * state lives in instance fields that process and test reset per UUT or per keyword, so the
 * methods rely on the order those two call them in.
 */
package com.britenor.mach.impl.doc_map;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.calcs.MachAggregateComponentCalculations;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.calcs.MachPort;
import com.britenor.mach.calcs.MachUUTComponentCalculations;
import com.britenor.mach.configs.module.Item;
import com.britenor.mach.configs.module.Module;
import com.britenor.mach.configs.uut.Uut;
import com.britenor.mach.configs.uut.UutExpression;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachExpression;
import com.britenor.mach.util.MachLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import lombok.Data;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachCalcDoc
{
    /**
     * Keys of localized texts; each annotation gives the default wording, and the key is passed to
     * MachLib.getMsg wherever that text is written.
     */
    @I18NMessage("aggregate") public static final String AGGREGATE = "MachCalcDoc.aggregate";
    @I18NMessage("Equations")
    public static final String EQUATIONS = "MachCalcDoc.equations";
    @I18NMessage("Where")
    public static final String WHERE = "MachCalcDoc.where";
    @I18NMessage("Notes")
    public static final String NOTES = "MachCalcDoc.notes";
    @I18NMessage("UUT Calculation Documentation")
    public static final String TITLE = "MachCalcDoc.title";

    //--------------------------------------------------------------------------------------------------

    private static final String LEADING_DELIMITER = "^##";
    /**
     * Closes a keyword name that addWhere opens with LEADING_DELIMITER; finishUUTImpl finds the
     * pair in the scratch file and makes the name a link when it is a link target.
     */
    private static final String TRAILING_DELIMITER = "##^";

    // A name stands alone in an expression where no name character (as the expression parser
    // reads names) comes before it, and none, nor the '(' of a unit, after it.
    private static final String NAME_START = "(?<![\\p{L}\\d.#_:$@\\\\~])";
    private static final String NAME_END = "(?![\\p{L}\\d.#_:$@\\\\~(])";

    //--------------------------------------------------------------------------------------------------

    private boolean firstCalculation;
    /**
     * True when a whole UUT page is built; false only in the single-keyword run of test, which
     * then skips the page wrapper, notes, link table and general sections.
     */
    private boolean fullUUT;
    /**
     * False only during the second pass that processKeyword makes for a keyword using
     * missingValue; on that pass outputImpl writes nothing to the scratch file and processItem
     * resolves each missingValue call through the mapping rules.
     */
    private boolean firstPass = true;
    /**
     * Set by processItem when any expression reached for the current keyword calls missingValue;
     * processKeyword then makes the second pass.
     */
    private boolean missingValuePresent;

    /**
     * Receives one <uut>.map file per UUT.
     */
    private File mappingDirectory;
    /**
     * Holds the index page, one HTML page per UUT and the temp.html scratch file; test sets it to
     * null for a single-keyword run.
     */
    private File targetDirectory;
    /**
     * Scratch file that output fills with the keyword blocks of the current UUT; finishUUTImpl
     * copies it into the page, and it is deleted when process or test ends.
     */
    private File tempFile;

    /**
     * Parsed from mapping_rules.txt; measured rules drop keywords from the mapping data and
     * missingvalue rules choose which missingValue argument is kept.
     */
    private List<MappingRule> mappingRules;
    /**
     * Note lines of the current keyword block, in file order; initialize starts a new list.
     */
    private List<String> notes;

    private Mach mach;
    /**
     * The first component calculations of the configurator when they are of the UUT kind, else
     * null; processKeyword uses them to document keywords defined by UUT expressions.
     */
    private MachComponentCalculations uutExpressions;
    /**
     * Renders port references; its processPort returns the text that replaces a port name in an
     * expression.
     */
    private MachCalcDocPorts calcDocPorts;

    MachMediator mediator;
    /**
     * Rows of the current keyword block keyed by slot. TreeMap order prints them by slot number,
     * so an equation's rows come before those of the internal keywords it leads to, which reserve
     * later slots.
     */
    private Map<Integer, String> starting;
    
    /**
     * Cleaned lines of each file in module_mapping, keyed by file name.
     */
    Map<String, List<String>> moduleMappings;
    /**
     * Mapping record per external keyword name for the current UUT; measured rules remove entries
     * before MachCalcMap runs.
     */
    Map<String, MappingData> mappingMap;
    /**
     * Lines of each code_based_calcs file, keyed by a file name of the form module.item.
     */
    private Map<String, List<String>> calcDocs;
    /**
     * Lines of each doc_files file; the first two dot-separated parts of the file name give the
     * module and the item.
     */
    private Map<String, List<String>> docFiles;
    /**
     * Lines of each general_files file, keyed by file name and looked up by the names in
     * genericLinksNeeded.
     */
    Map<String, List<String>> genericFiles;

    /**
     * Page of the current UUT, or System.out in a single-keyword test run.
     */
    private PrintStream ps;
    /**
     * Writes temp.html for the current UUT.
     */
    private PrintStream tempPs;
    /**
     * Writes the map file of the current UUT.
     */
    private PrintStream mappingPs;
    
    /**
     * Names of general files whose text must follow the keyword blocks, such as aggregate once an
     * aggregate row links to it.
     */
    Set<String> genericLinksNeeded;
    /**
     * External keyword names that addWhere recorded for the keyword being processed; stored in its
     * mapping record.
     */
    Set<String> mappingKeywords;
    /**
     * Stored as port information in the mapping record; reset together with mappingKeywords for
     * each keyword and each pass.
     */
    Set<String> mappingPorts;
    /**
     * Names that got a block with an anchor on this page; only these names become links.
     */
    private Set<String> targetLinks;
    /**
     * Where lines of the current block; a TreeSet, so repeated lines collapse and the lines come
     * out sorted.
     */
    private Set<String> where;
    
    /**
     * Next free slot in starting; each equation takes two slots, one for its name row and one for
     * its expression row.
     */
    private int startingIndex;

    /**
     * Internal-name separator of the mediator; dotted names in expressions are rewritten with it
     * before lookup.
     */
    private final String SEPARATOR;

    /**
     * Keyword being processed, used in error messages; it is null while doc files are processed,
     * which stops outputImpl from writing a mapping record.
     */
    public String keywordName;
    private String baseDirectory;
    /**
     * Name of the UUT being processed.
     */
    public String uut;
    //--------------------------------------------------------------------------------------------------
    
    public MachCalcDoc(Mach mach, String[] args) throws Exception
    {
        this.mach = mach;
        
        // args[1] is the target directory, args[2] the mapping directory and args[3] the base
        // directory holding the input folders and files; a directory that is missing and can't be
        // created ends the program with status 7.
        targetDirectory = new File(args[1]);
        if ((!targetDirectory.exists()) && (!targetDirectory.mkdirs()))
        {
            System.err.println("Failed to create target directory: " + args[1]);
            System.exit(7);
        }
        tempFile = new File(targetDirectory, "temp.html");

        mappingDirectory = new File(args[2]);
        if ((!mappingDirectory.exists()) && (!mappingDirectory.mkdirs()))
        {
            System.err.println("Failed to create mapping directory: " + args[2]);
            System.exit(7);
        }
        
        mediator = mach.getMach().getMediator();
        SEPARATOR = mediator.getInternalNameSeparator();

        calcDocPorts = new MachCalcDocPorts(this, mediator);
        
        baseDirectory = args[3];
        
        // Each of these folders must exist under the base directory, or inputDocFiles ends the
        // program.
        calcDocs = inputDocFiles(args[3], "code_based_calcs");
        docFiles = inputDocFiles(args[3], "doc_files");
        genericFiles = inputDocFiles(args[3], "general_files");
        
        inputModuleMappings(args[3]);
        
        // Any bad line in mapping_rules.txt ends the program here, before any UUT is processed.
        mappingRules = getMappingRules(args[3]);
    }

    private void inputModuleMappings(String baseDirectory)
    {
        File directory = new File(baseDirectory, "module_mapping");
        File[] files = directory.listFiles();
        
        moduleMappings = new HashMap<String, List<String>>(files.length);
        
        // Each file whose name does not start with a dot is read through
        // MachDocMapLib.getCleanFile and stored under its own file name.
        for (File f : files)
        {
            String moduleName = f.getName();
            if (moduleName.startsWith("."))
            {
                continue;
            }
            
            List<String> lines = MachDocMapLib.getCleanFile(f.toPath());
            moduleMappings.put(moduleName, lines);
        }
    }

    private Map<String, List<String>> inputDocFiles(String baseDirectory, String specificDirectory) throws IOException
    {
        Path p = Paths.get(baseDirectory, specificDirectory);
        if (!Files.exists(p))
        {
            System.err.println("Documentation files directory doesn't exist: " + p.toString());
            System.exit(7);
        }
        
        Map<String, List<String>> localMap = new HashMap<String, List<String>>();

        // Entries whose names start with a dot are skipped; every other entry is read whole with
        // Files.readAllLines and keyed by its file name.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(p))
        {
            for (Path file : ds)
            {
                if (file.getFileName().toString().startsWith("."))
                {
                    continue;
                }

                localMap.put(file.getFileName().toString(), Files.readAllLines(file));
            }
        }
        
        return localMap;
    }

    private void createPrintStream(String uut)
    {
        try
        {
            // Opens three streams per UUT: the page, the scratch file (overwritten for each UUT)
            // and the map file; any failure ends the program with status 7.
            ps = (targetDirectory == null) ? System.out : new PrintStream(new File(targetDirectory, uut + ".html"));
            tempPs = new PrintStream(tempFile);
            mappingPs = new PrintStream(new File(mappingDirectory, uut + ".map"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.exit(7);
        }
    }

    public void process(String whichUUTs)
    {
        fullUUT = true;

        // Only ALL (every configured UUT) and LATEST (the released latest UUTs) are accepted.
        if ((!whichUUTs.equals("ALL")) && (!whichUUTs.equals("LATEST")))
        {
            System.err.println("Error in process - bad args: " + whichUUTs);
            System.exit(7);
        }

        PrintStream uutListStream = getUUTListStream();

        List<String> uutNames;
        if (whichUUTs.equals("LATEST"))
        {
            uutNames = mediator.getConfigurator().getMachReleasedLatestUUTs();
        }
        else
        {
            uutNames = mediator.getConfigurator().getUUTNames();
        }
        
        for (String uutName : uutNames)
        {
            System.out.println(uutName);

            uut = uutName;
            
            createPrintStream(uut);
            
            List<MachKeyword> calculatedKeywords = mach.getCalculatedKeywords(uut);
            Collections.sort(calculatedKeywords);

            createUUTLink(uutListStream, uutName);
            
            // Per-UUT state is reset here; the state of each block is reset later by initialize
            // and processKeyword.
            mappingMap = new HashMap<String, MappingData>();

            targetLinks = new HashSet<String>();
            genericLinksNeeded = new HashSet<String>();           

            // Doc files are processed first so their keywords become link targets and appear in
            // the scratch file before the calculated keywords. No keyword is named while they
            // are, so they write no mapping record.
            keywordName = null;
            processDocFiles();

            // When the first component calculations are of another kind, uutExpressions is set to
            // null and no keyword takes the UUT-expression path.
            if (mediator.getConfigurator().getComponentCalculations().size() > 0)
            {
                uutExpressions = mediator.getConfigurator().getComponentCalculations().get(0);
                if (!(uutExpressions instanceof MachUUTComponentCalculations))
                {
                    uutExpressions = null;
                }
            }

            // Keywords go in sorted order, so their blocks follow the doc-file blocks in that
            // order in the scratch file.
            for (MachKeyword mk : calculatedKeywords)
            {
                //--- Update the keyword being processed for use in error message...
                keywordName = mk.getName();

                //--- Process the keyword...
                processKeyword(mk);
            }
            
            if (targetDirectory != null)
            {
                finishUUT();
            }                       
        }
        
        // Closes the list that getUUTListStream opened, once every UUT has its link.
        uutListStream.println("</ul></body></html>");
        tempFile.delete();
    }

    private void createUUTLink(PrintStream uutListStream, String uutName)
    {
        // Writes one list item linking to <uut>.html, labelled with the UUT name and its
        // description; neither is HTML-escaped.
        String description = mediator.getConfigurator().getUut(uutName).getDescription();
        
        StringBuilder sb = new StringBuilder();
        sb.append("<li><a href='").append(uutName).append(".html'>")
                .append(uutName).append(" - ")
                .append(description).append("</a></li>");
        
        uutListStream.println(sb.toString());
    }

    private PrintStream getUUTListStream()
    {
        // Starts the index page uut_calcs.html with a charset meta tag, the title and an open
        // list, which process closes.
        File f = new File(targetDirectory, "uut_calcs.html");
  
        PrintStream ps = null;
        try
        {
            ps = new PrintStream(new FileOutputStream(f));
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            System.exit(7);
        }

        ps.println("<META http-equiv='Content-Type' content='text/html; charset=UTF-8'>");
        ps.println(MachLib.getMsg(TITLE));
        ps.println("<ul>");
        
        return ps;
    }

    private void processDocFiles()
    {
        // Each doc file name is read as module.item; see processModuleNameList.
        processModuleNameList(docFiles.keySet().toArray(new String[0]), true);
    }

    private void processModuleNameList(String[] names, boolean isDocFiles)
    {
        boolean error = false;
        
        for (String s : names)
        {
            // Only the first two dot-separated parts are used, so a name needs at least one dot.
            // For example, Pump.flow.txt names module Pump and item flow.
            String[] parts = s.split("\\.");

            Module module = findModule(parts[0]);
            if (module == null)
            {
                System.out.println("processModuleNameList - no module: " + uut + " " + s);
                error = true;
                continue;
            }

            Item item = findItem(module, parts[1]);
            if (item == null)
            {
                System.out.println("processModuleNameList - no item: " + uut + " " + s);
                error = true;
                continue;
            }

            //--- Process every component calculation whose module hierarchy matches the module.
            for (MachComponentCalculations mcc : mediator.getConfigurator().getComponentCalculations())
            {
                // isMatch accepts a calculation when its module chain and the named module's chain
                // share a module, so one name can reach several component calculations.
                if (isMatch(mcc, module))
                {
                    if (isDocFiles)
                    {
                        processADocFile(s, item, mcc);
                    }
                    else
                    {
                        processMeasuredRule(mcc, item);
                    }
                }
            }
        }
        
        // Errors are gathered so that every bad name is reported before the program ends with
        // status 7.
        if (error)
        {
            System.err.println("Error in processModuleNameList: " + uut);
            System.exit(7);
        }
    }

    private void processMeasuredRule(MachComponentCalculations mcc, Item item)
    {
        // Removes the external keyword of a measured item from mappingMap, so it gets no mapping
        // record; a keyword that is already absent is only reported.
        MachInternalKeyword mik = mcc.getInternalKeyword(item.getInternalName());
        MachKeyword mk = mcc.getInternalMappings().get(mik);
        if (mk != null)
        {
            if (mappingMap.get(mk.getName()) == null)
            {
                System.out.println("Didn't remove: " + mk.getName());
            }
            mappingMap.remove(mk.getName());
        }
        else
        {
            System.out.println("No external name for measured rule: " + item.getInternalName());
        }
    }

    private void processADocFile(String docFile, Item item, MachComponentCalculations mcc)
    {
        // Aggregate calculations get no doc-file block.
        if (mcc instanceof MachAggregateComponentCalculations)
        {
            return;
        }
        
        List<String> lines = docFiles.get(docFile);
        
        MachInternalKeyword mik = mcc.getInternalKeyword(item.getInternalName());
        if (mik == null)
        {
            return;
        }
        
        MachKeyword mk = mcc.getInternalMappings().get(mik);
        if (mk == null)
        {
            return;
        }
        
        // Only the first calculation mapping to a keyword writes its block, because the name then
        // joins targetLinks.
        if (targetLinks.contains(mk.getName()))
        {
            return;
        }
        
        // The block has the anchor, name and description rows but no Equations heading; the doc
        // file's lines become its notes.
        initialize(mk, false);
        targetLinks.add(mk.getName());

        for (int i = 0; i < lines.size(); i++)
        {
            notes.add(lines.get(i));
        }

        output();
    }

    private boolean isMatch(MachComponentCalculations mcc, Module module)
    {
        // Collects the module and all its base modules by name, does the same for the
        // calculation's module, and reports a match when the two chains share a name. Example:
        // module B based on A matches a calculation in module C based on A.
        List<String> moduleModules = new ArrayList<String>();
        moduleModules.add(module.getName());
        while (module.getBaseModuleName() != null)
        {
            module = findModule(module.getBaseModuleName());
            moduleModules.add(module.getName());
        }

        List<String> mccModules = new ArrayList<String>();
        
        // Calculations whose module is UutExpressions never match.
        if (mcc.getModule().equals("UutExpressions"))
        {
            return false;
        }

        module = findModule(mcc.getModule());
        mccModules.add(mcc.getModule());
        while (module.getBaseModuleName() != null)
        {
            module = findModule(module.getBaseModuleName());
            mccModules.add(module.getName());
        }
            
        for (String s1 : moduleModules)
        {
            for (String s2 : mccModules)
            {
                if (s2.equals(s1))
                {
                    return true;
                }
            }
        }
        
        return false;
    }

    public void test(String[] args)
    {
        // args[5] names the UUT. With exactly six arguments the whole UUT page is built; with
        // more, args[6] names one keyword whose block goes to System.out without the page wrapper.
        uut = args[5];
        
        createPrintStream(uut);
        
        List<MachKeyword> calculatedKeywords = mach.getCalculatedKeywords(uut);
        if (calculatedKeywords == null)
        {
            System.out.println("Bad UUT entered: " + uut);
            System.exit(7);
        }
        
        if (mediator.getConfigurator().getComponentCalculations().size() == 0)
        {
            System.out.println("No component calculations. Probably bad UUT: " + uut);
            System.exit(7);
        }

        Collections.sort(calculatedKeywords);      

        uutExpressions = mediator.getConfigurator().getComponentCalculations().get(0);
        if (!(uutExpressions instanceof MachUUTComponentCalculations))
        {
            uutExpressions = null;
        }

        genericLinksNeeded = new HashSet<String>();           
        mappingMap = new HashMap<String, MappingData>();

        if (args.length == 6)
        {
            fullUUT = true;

            targetLinks = new HashSet<String>();
            processDocFiles();

            for (MachKeyword mk : calculatedKeywords)
            {
                //--- Update the keyword being processed for use in error message...
                keywordName = mk.getName();

                //--- Process the keyword...
                processKeyword(mk);
            }
        }
        else
        {
            fullUUT = false;

            // Only this keyword is processed, with no doc files, so targetLinks holds at most its
            // own name.
            targetDirectory = null;
            ps = System.out;

            keywordName = args[6];
            MachKeyword mk = mach.getKeywords().getKeyword(keywordName);
            
            targetLinks = new HashSet<String>();
            processKeyword(mk);
        }
        
        
        finishUUT();
    
        tempFile.delete();
    }

    private void finishUUT()
    {
        try
        {
            // An I/O failure here is printed and processing goes on.
            finishUUTImpl();
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void addGenericReferences()
    {
        // Appends each needed general file to the scratch file after all keyword blocks, behind a
        // separator and an anchor named after the file, so links such as #aggregate resolve; a
        // missing or empty file is reported and skipped.
        for (String ref : genericLinksNeeded)
        {
            List<String> lines = genericFiles.get(ref);
            if ((lines == null) || (lines.size() == 0))
            {
                System.err.println("Missing generic file: " + ref);
                continue;
            }

             StringBuilder sb = new StringBuilder();
             sb.append("\n*******************************************\n")
                .append("<a name='").append(ref).append("'>");
             tempPs.println(sb.toString());

             for (String l : lines)
             {
                 tempPs.println(l);
             }
             tempPs.println();
        }
    }

    private void outputTargetLinks()
    {
        String[] targetLinksArray = targetLinks.toArray(new String[0]);
        Arrays.sort(targetLinksArray);

        // Links are laid out three to a row in sorted order; for example, seven names give rows of
        // three, three and one.
        int columnsPerRow = 3;

        ps.println("<table>");
        for (int i = 0; i < targetLinksArray.length; i++)
        {
            if (i % columnsPerRow == 0)
            {
                if (i > 0)
                {
                    ps.println("</tr>");
                }
                ps.println("<tr>");
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("<td><a href='#").append(targetLinksArray[i]).append("'>").append(targetLinksArray[i]).append("</a></td>");
            ps.println(sb.toString());
        }
        ps.println("</tr>\n</table>");
    }

    private void finishUUTImpl() throws IOException
    {
        if (fullUUT)
        {
            addGenericReferences();
        }

        // The scratch stream is closed first so all of its lines are flushed before the file is
        // read back.
        tempPs.close();

        // The page holds, in this order, the notes file, the unit list, the link table and the
        // scratch content inside a pre block.
        if (fullUUT)
        {
            ps.println("<html>\n<body>");

            outputNotes();
            outputTargetLinks();

            ps.println("<pre>");
        }

        BufferedReader br = new BufferedReader(new FileReader(tempFile));
        String s = br.readLine();
        while (s != null)
        {
            // A line holding a delimited name, as written by addWhere, loses the delimiters, and
            // the name is wrapped in a link when it is a target link; only the first pair on a
            // line is rewritten. Example: '   ^##X##^ = Flow(volume)' becomes '   <a
            // href='#X'>X</a> = Flow(volume)'.
            if (s.indexOf(LEADING_DELIMITER) >= 0)
            {
                int start = s.indexOf(LEADING_DELIMITER);
                int end = s.indexOf(TRAILING_DELIMITER);
                String name = s.substring(start + LEADING_DELIMITER.length(), end);
                boolean hasLink = targetLinks.contains(name);
                
                StringBuilder sb = new StringBuilder();
                sb.append(s.substring(0, start));
                if (hasLink)
                {
                	 sb.append("<a href='#").append(name).append("'>");
                }
                sb.append(name);
                if (hasLink)
                {
                	 sb.append("</a>");
                }
                sb.append(s.substring(end + TRAILING_DELIMITER.length()));
                
                s = sb.toString();
            }
            
            ps.println(s);
            
            s = br.readLine();
        }
        br.close();
        
        if (fullUUT)
        {
            ps.println("</pre>\n</body>\n</html>");
        }

        // The page is complete here; what follows handles the mapping data.
        ps.close();
        
        //------------------------------------------------------------------------------

        List<String> measuredKeywords = new ArrayList<String>(mappingRules.size());
        // Measured rules are turned back into module.item names so that processModuleNameList can
        // find their keywords and drop them from mappingMap before MachCalcMap runs.
        for (MappingRule rule : mappingRules)
        {
            if (rule.getRuleType().equals("measured"))
            {
                measuredKeywords.add(rule.getModuleName() + "." + rule.getInternalName());
            }
        }

        processModuleNameList(measuredKeywords.toArray(new String[0]), false);
        
        // MachCalcMap receives this instance and writes to the map file stream; an I/O failure is
        // only printed.
        MachCalcMap mapping = new MachCalcMap(this);
        try
        {
            mapping.process(mappingPs);
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void outputNotes()
    {
        // Copies the cleaned notes file from the base directory to the page, then lists each
        // quantity type as its coherent unit name and its description.
        File f = new File(baseDirectory, "notes");
        List<String> lines = MachDocMapLib.getCleanFile(f.toPath());
        for (String l : lines)
        {
            ps.println(l);
        }

        ps.println("<pre>");
        for (MachQuantityType mqt : mach.getKeywords().getQuantityTypes())
        {
            ps.println(mqt.getCoherentUnit().getName() + " " + mqt.getDescription());
        }
        ps.println("</pre>");
    }

    void addWhere(MachKeyword mk)
    {
        // The name is wrapped in the link delimiters for finishUUTImpl, giving a line like '
        // ^##X##^ = description(quantity type)', and is also recorded in mappingKeywords.
        StringBuilder sb = new StringBuilder();
        sb.append("   ").append(LEADING_DELIMITER)
                .append(mk.getName()).append(TRAILING_DELIMITER)
                .append(" = ")
                .append(mk.getDescription())
                .append("(").append(mk.getQuantityType().getName()).append(")");
        where.add(sb.toString());
        
        mappingKeywords.add(mk.getName());
    }
    
    private void addGlobalWhere(String name)
    {
        // A global is looked up through the internal keyword factory by its full dotted name and
        // shown with its value in coherent units; its name has no delimiters, so it never becomes
        // a link, and it is not added to mappingKeywords.
        MachValue mv = mediator.getGlobals().getValue(mediator.getInternalKeywordFactory().getKeyword(name));

        StringBuilder sb = new StringBuilder();
        sb.append("   ").append(name).append(" = ")
            .append(mv.getValueInCoherentUnits().toString()).append("(")
            .append(mv.getUnit().getName()).append(")");
        
        where.add(sb.toString());
    }
    
    /**
     * Adds a line as given, indented, with no link delimiters and no mapping entry; used for the
     * Where section of code-based calculation files.
     */
    void addWhere(String s)
    {
        where.add("   " + s);
    }
    
    Module findModule(String moduleName)
    {
        // Linear search by name; returns null after printing the UUT, keyword and module name when
        // nothing matches.
        for (Module m : mediator.getConfigurator().getModules())
        {
            if (m.getName().equals(moduleName))
            {
                return m;
            }
        }
        
        System.err.println("Failed to find module: " + uut + " " + keywordName + " " + moduleName);
        return null;
    }
    
    private String getKeywordName(MachInternalKeyword mik, MachComponentCalculations mcc)
    {
        //--- If possible, get the external name of the internal keyword.
        MachKeyword mk = mcc.getInternalMappings().get(mik);
        
        // Falls back to the last part of the internal name when the internal keyword has no
        // external mapping.
        return (mk == null) ? mik.getLastName() : mk.getName();
    }
    
    private void processItem(Item item, MachInternalKeyword mik, MachComponentCalculations mcc)
    {
        // Two slots are reserved before any recursion, so this equation's rows sort before the
        // rows of any internal keyword its expression leads to.
        int localStartingIndex = startingIndex;
        
        startingIndex += 2;
        
        // If the same 'name =' row is already in the block, the equation was documented earlier
        // and its rows are not repeated; nested names are still processed.
        String startingName = getKeywordName(mik, mcc) + " =";
        for (String sn : starting.values())
        {
            if (sn.equals(startingName))
            {
                startingName = null;
                break;
            }
        }

        if (mcc instanceof MachAggregateComponentCalculations)
        {
            processAggregate(mik, mcc, startingName);
            return;
        }
        
        // An item without expression text is documented from a script when its calculation flag is
        // S, or from a code_based_calcs file when it is Y; any other flag adds nothing.
        String expression = item.getExpression();
        if ((expression == null) || expression.trim().isEmpty())
        {
            if (item.getCalculationFlag().equals("S"))
            {
                processScript(mik, mcc, item);
            }
            else
            if (item.getCalculationFlag().equals("Y"))
            {
                processCodeBasedCalculation(mik, mcc);
            }

            return;
        }

        MachAnalysisExpression mae = mcc.getExpressions().get(mik);

        //--- If there is a "missingValue" function in the expression, and this
        //--- is the first pass, then don't do anything to the processing of the expression.
        if (expression.toLowerCase().contains("missingvalue"))
        {
            missingValuePresent = true;
        
            if (!firstPass)
            {//Not the first pass
                // On the second pass the parsed expression is rebuilt with each missingValue call
                // replaced by one argument, so only that argument's names are processed below; the
                // expression text itself is not changed.
                mae = processMissingValueExpression(mcc, mik);
            }
        }
        
        // Names come from the parsed expression, but replacements are made in the item's
        // expression text; each name may recurse into further items through processExpressionName.
        Set<String> names = getExpressionNames(mae.getExpression());
        for (String name : names)
        {
            expression = processExpressionName(name, mcc, expression);
        }
        
        // The expression row is indented three spaces under its name row.
        if (startingName != null)
        {
            starting.put(localStartingIndex, startingName);
            starting.put(localStartingIndex+1, "   " + expression);
        }
    }

    private MachAnalysisExpression processMissingValueExpression(MachComponentCalculations mcc, MachInternalKeyword mik)
    {
        MachAnalysisExpression maeIn = mcc.getExpressions().get(mik);
        String expression = maeIn.getExpression().getExpressionString();

        //--- Remove all spaces...
        expression = expression.replaceAll("\\s", "");

        // Whitespace is removed so the call can be cut out by position; each round of the loop
        // handles the leftmost remaining call, and instance holds its 1-based count.
        int startPosition = expression.toLowerCase().indexOf("missingvalue");
        int instance = 1;
        
        while (startPosition >= 0)
        {//Replace the entire "missingValue" function with a single argument to the function
            // 12 is the length of 'missingvalue', so the scan for '(' starts just after the
            // function name.
            int endPosition = startPosition + 12;
            
            //--- Move to the left paren...
            while (endPosition < expression.length())
            {
                if (expression.charAt(endPosition) == '(')
                {
                    break;
                }

                ++endPosition;
            }
        
            ++endPosition;
            
            //--- Find matching right paren...
            int parenCounter = 0;
            // The counter drops below zero at the call's closing parenthesis, and the check at the
            // top of the next round stops the scan with endPosition just past it. Example: in
            // 'missingValue(a,f(b))' the inner ')' brings the counter back to zero and the last
            // one takes it to minus one.
            while (endPosition < expression.length())
            {
                if (parenCounter < 0)
                {
                    break;
                }
                
                if (expression.charAt(endPosition) == '(')
                {
                    ++parenCounter;
                }
                else
                if (expression.charAt(endPosition) == ')')
                {
                    --parenCounter;
                }

                ++endPosition;
            }

            // The first argument is the default. A missingvalue rule for this item name, this call
            // number and a module in the calculation's module chain picks argument option, counted
            // from one, and the last matching rule wins. Example: 'Pump.flow missingValue.2.1'
            // makes the first call in flow's expression keep its second argument.
            int argumentIndex = 0;
            for (MappingRule mr : mappingRules)
            {
                if ((mr.getInternalName().equals(mik.getLastName())) &&
                    (mr.getRuleType().equals("missingvalue")) &&
                    (mr.getMissingValuePosition() == instance) &&
                    moduleAgrees(mr.getModuleName(), mcc))
                {
                    argumentIndex = mr.getMissingValueOption() - 1;
                }
            }
            
            List<String> arguments = MachLib.getIndividualArguments(expression.substring(startPosition, endPosition));
            // An index beyond the call's arguments is reported and clamped to the last argument.
            if (argumentIndex >= arguments.size())
            {
                System.err.println("Argument index too large: " + expression.substring(startPosition, endPosition) + " " + argumentIndex);
                argumentIndex = arguments.size() - 1;
            }

            StringBuilder sb = new StringBuilder();
            // The whole call is replaced by the chosen argument and the search restarts on the new
            // text, so a call nested in the kept argument is handled in a later round.
            sb.append(expression.substring(0, startPosition)).append(arguments.get(argumentIndex)).append(expression.substring(endPosition));
            expression = sb.toString();
            
            startPosition = expression.toLowerCase().indexOf("missingvalue");
            instance++;
        }

        // A new analysis expression is built from the rewritten text with the original units and
        // keyword, so its names reflect only the chosen arguments.
        MachAnalysisExpression mae = new MachAnalysisExpression();
        mae.setExpression(expression, maeIn.getUnits(), maeIn.getKeyword(), mediator, mcc);

        return mae;
    }
    
    private boolean moduleAgrees(String moduleName, MachComponentCalculations mcc)
    {
        // True when moduleName is the calculation's module or any module reached through its
        // base-module chain; the walk stops at a null or empty base name.
        if (mcc.getModule().equals(moduleName))
        {
            return true;
        }
        
        Module module = findModule(mcc.getModule());
        while (module != null)
        {
            String name = module.getBaseModuleName();
            if ((name == null) || name.isEmpty())
            {
                break;
            }
            
            if (name.equals(moduleName))
            {
                return true;
            }
            
            module = findModule(name);
        }
        
        return false;
    }

    private Set<String> getExpressionNames(MachExpression me)
    {
        //--- Get the names of all keywords in the expression...
        String[] expressionNames = me.getNames();
        // A set, so a name used several times is processed once; the replaceAll in
        // processExpressionName still rewrites every standalone use.
        Set<String> names = new HashSet<String>(expressionNames.length);
        for (String s : expressionNames)
        {
            names.add(s);
        }
        
        return names;
    }

    private String processExpressionName(String name, MachComponentCalculations mcc, String expression)
    {
        // Dots become the mediator separator for lookup. A name with a unit, such as 'x(u)', is
        // looked up by the text before '(' without that change, and the text inside the
        // parentheses is the unit.
        String lookupName = name.replaceAll("\\.", SEPARATOR);

        int pos = name.indexOf("(");
        if (pos >= 0)
        {
            lookupName = name.substring(0, pos);
        }
        
        MachInternalKeyword ik = mcc.getInternalKeyword(lookupName);

        String unit = "";
        if (pos >= 0)
        {
            unit = name.substring(pos + 1, name.length() - 1);
        }

        // Unless a case below sets it, the name stays as it stands in the expression.
        String replacement = name;
        if (ik != null)
        {
            //--- The name is an internal keyword for the current component calculations...
            
            MachKeyword k = mcc.getInternalMappings().get(ik);
            if (k != null)
            {
                //--- It maps to an external keyword, with or without a unit attached.
                
                addWhere(k);
    
                // The unit written in the expression is replaced by the name of the unit that the
                // keyword list returns for it.
                if (pos < 0)
                {
                    replacement = k.getName();
                }
                else
                {
                    MachUnit mu = mach.getKeywords().getUnit(unit);
                    replacement = k.getName() + "(" + mu.getName() + ")";
                }
            }
            else
            if (ik.getPortName() != null)
            {
                //--- The internal keyword refers to a port.
                
                replacement = calcDocPorts.processPort(mcc, ik.getPortName() + SEPARATOR + ik.getLastName());            
            }
            else
            {//True internal
                // The name stays as written, while processItem adds the internal item's own rows
                // to the block in later slots.
                Item i = findItem(ik, mcc);
                
                //--- We don't do anything with the old expression, we're just updating
                //--- the "starting" Map...
                processItem(i, ik, mcc);
            }
        }
        else
        {//It's either an external or a port parameter.
            // A name the current calculation doesn't know is sorted by its dotted parts: a single
            // part is looked up again as an internal keyword, a first part of global marks a
            // global value for the Where list, and anything else is taken as a port reference.
            String[] names = name.split("\\.");
    
            MachInternalKeyword ik2 = null;
            if (names.length == 1)
            {//What it is isn't clear from the name.
                ik2 = mcc.getInternalKeyword(names[0]);
                if (ik2 != null)
                {//It's an internal keyword for the current component calculations...
                    replacement = ik2.getName();
                    addWhere(ik2);
                }
                else
                {
                    System.err.println("missing internal 1: " + uut + " " + keywordName + " " + name);
                }
            }
            else
            {
                if (names[0].equals("global"))
                {
                    addGlobalWhere(name);
                }
                else
                {
                    replacement = calcDocPorts.processPort(mcc, name);
                }
            }
        }

        //--- '$' requires escaping in the regex replacement...
        int position = replacement.indexOf("$");
        // Example: the replacement 'a$b' becomes 'a\$b', so replaceAll writes a literal dollar
        // sign instead of reading a group reference.
        if (position >= 0)
        {
            StringBuilder sb = new StringBuilder(replacement.length() + 3);
            
            if (position > 0)
            {
                sb.append(replacement.substring(0, position));
            }
            sb.append("\\").append(replacement.substring(position));
            
            replacement = sb.toString();
        }

        //--- The name is quoted for the regex, and matches only where it stands alone, not
        //--- inside a longer name...
        name = NAME_START + Pattern.quote(name) + NAME_END;
        
        // The replacement is escaped only for its first '$'; every place where the name stands
        // alone in the expression is replaced.
        return expression.replaceAll(name, replacement);
    }

    private void processAggregate(MachInternalKeyword mik, MachComponentCalculations mcc, String startingName)
    {
        // The aggregate rows take the next two slots of the shared startingIndex, so later lines
        // go after them.
        int localStartingIndex = startingIndex;
        startingIndex += 2;
        // getHelpExpression gives the keywords the aggregate combines, in order.
        List<MachKeyword> names = ((MachAggregateComponentCalculations) mcc).getHelpExpression(mik);

        //--- Skip aggregates where all the keywords are the same....
        boolean differ = false;
        // When every entry equals the first, or there is at most one entry, nothing is added and
        // the reserved slots stay empty.
        for (int i = 1; i < names.size(); i++)
        {
            if (!names.get(i).equals(names.get(0)))
            {
                differ = true;
                break;
            }
        }
        
        if (!differ)
        {
            return;
        }
        else
        {//Not all keywords aggregate arguments are the same...

            // The aggregate general file will be appended to the page, so the link written below
            // resolves.
            genericLinksNeeded.add("aggregate");
            
            StringBuilder sb = new StringBuilder();        
            sb.append("   <a href='#aggregate'>").append(MachLib.getMsg(AGGREGATE)).append("</a>(");
            
            boolean firstTime = true;
            for (MachKeyword mk : names)
            {
                if (firstTime)
                {
                    firstTime = false;
                }
                else
                {
                    sb.append(", ");
                }
                
                sb.append(mk.getName());
                addWhere(mk);
            }
            sb.append(")");

            // The name row is skipped when the same row is already present, but the aggregate row
            // is always added. Example: keywords A, B and C give '   aggregate(A, B, C)' with the
            // localized label as a link, plus one Where line each.
            if (startingName != null)
            {
                starting.put(localStartingIndex, startingName);
            }
            starting.put(localStartingIndex+1, sb.toString());
        }
    }

    private Item findItem(Module currentModule, String internalName)
    {
        Item item = null;
        
        // Searches the module's items, then each base module in turn, returning the first item
        // with the internal name; it returns null when the chain ends or a base module can't be
        // found.
        while (item == null)
        {
            List<Item> items = currentModule.getItem();
            for (Item i : items)
            {
                if (i.getInternalName().equals(internalName))
                {
                    return i;
                }
            }

            if ((item == null) && (currentModule.getBaseModuleName() == null))
            {
                return null;
            }
            
            currentModule = findModule(currentModule.getBaseModuleName());
            if (currentModule == null)
            {
                System.err.println("No current module: " + uut + " " + keywordName);
                break;
            }
        }
        
        return item;
    }

    private Item findItem(MachInternalKeyword mik, MachComponentCalculations mcc)
    {
        Item item = null;

        Module currentModule = findModule(mcc.getModule());
        
        // Walks the calculation's module and its base modules. Items are compared only when the
        // keyword's component name equals the calculation's, and the end of the chain returns
        // null.
        while (item == null)
        {
            if (mcc.getComponentName().equals(mik.getComponentName()))
            {//Component names agree
                List<Item> items = currentModule.getItem();
                for (Item i : items)
                {
                    if (i.getInternalName().equals(mik.getLastName()))
                    {
                        return i;
                    }
                }
            }

            if ((item == null) && (currentModule.getBaseModuleName() == null))
            {
                return null;
            }
            
            currentModule = findModule(currentModule.getBaseModuleName());
            if (currentModule == null)
            {
                System.err.println("No current module: " + uut + " " + keywordName);
                break;
            }
        }

        // Reached only when a base module named in the chain can't be found: then the items of the
        // module of any calculation with the keyword's component name are searched, without their
        // base modules.
        String componentName = mik.getComponentName();
        for (MachComponentCalculations mcc2 : mediator.getConfigurator().getComponentCalculations())
        {
            if (componentName.equals(mcc2.getComponentName()))
            {
                List<Item> items = findModule(mcc2.getModule()).getItem();
                for (Item i : items)
                {
                    if (i.getInternalName().equals(mik.getLastName()))
                    {
                        return i;
                    }
                }
            }
        }

        System.err.println("Failed to find item for: " + uut + " " + keywordName + " " + mik.getName());
        return null;
    }
    
    private void processScript(MachInternalKeyword mik, MachComponentCalculations mcc, Item item)
    {
        item.getScriptOid().intValue();
        String scriptName = mediator.getMse().getScriptName(mik);
        
        // Slots are reserved before the arguments are processed, so nested rows from the arguments
        // sort after this call.
        int localStartingIndex = startingIndex;
        startingIndex += 2;

        String startingName = getKeywordName(mik, mcc) + " = ";
        for (String sn : starting.values())
        {
            if (sn.equals(startingName))
            {
                startingName = null;
                break;
            }
        }

        //--- Format the script interface
        StringBuilder sb = new StringBuilder();
        
        sb.append("   " + scriptName + "(");
        
        // The interface is read as the text between its first '(' and first ')', with arguments
        // separated by ';' and each value taken after the first '='. Example: 'f(a=x;b=Port.y)'
        // gives the values x and Port.y.
        String scriptInterface = item.getScriptInterface();
        int position = scriptInterface.indexOf("(");
        int position2 = scriptInterface.indexOf(")");

        //--- Strip off the leading script name and parentheses
        scriptInterface = scriptInterface.substring(position + 1, position2);
        
        String[] arguments = scriptInterface.split(";");
        
        boolean firstTime = true;
        for (String arg : arguments)
        {
            if (firstTime)
            {//Skip the separator the first time through
                firstTime = false;
            }
            else
            {
                sb.append(", ");
            }
            
            position = arg.indexOf("=");
            String name = arg.substring(position + 1);

            MachInternalKeyword mik2;
            // A dotted value names a port and a keyword of that port's type; a plain value is
            // looked up among the calculation's internal keywords.
            if (name.contains("."))
            {
                String[] names = name.split("\\.");
                MachPort mp = mcc.findPort(names[0]);
                mik2 = mp.getPortType().checkForInternalKeyword(names[1]);
            }
            else
            {
                mik2 = mcc.getInternalKeyword(name);
            }

            if (mik2 == null)
            {//Text constant or numeric
                sb.append(name);
            }
            else
            {
                MachKeyword mk = mcc.getInternalMappings().get(mik2);
                if (mk != null)
                {//It maps to an external keyword.

                    addWhere(mk);
                    sb.append(mk.getName());
                }
                else
                if (mik2.getPortName() != null)
                {
                    sb.append(calcDocPorts.processPort(mcc, mik2.getPortName() + SEPARATOR + mik2.getLastName()));
                }
                else
                {//Name is local or a true internal keyword.  Recursively process the lines
                 //to build up information in the "starting" Map for output.
                 
                    Item localItem = findItem(mik2, mcc);
                    processItem(localItem, mik2, mcc);
                }
            }
        }

        sb.append(")");
        
        // Output is '   script(arg, ...)' under the keyword's name row; both rows are skipped when
        // that name row is already present.
        if (startingName != null)
        {
            starting.put(localStartingIndex, startingName);
            starting.put(localStartingIndex+1, sb.toString());
        }
    }

    private void processCodeBasedCalculation(MachInternalKeyword mik, MachComponentCalculations mcc)
    {
        //--- Format the equations
        List<String> lines = calcDocs.get(mcc.getModule() + "." + mik.getLastName());
        // The file is keyed by module.item; without one, the item adds nothing.
        if (lines == null)
        {
            return;
        }

        // The first line is skipped, and the lines up to the first section heading are ignored;
        // the sections are read in the order Equations, Where, Notes, and each one is optional.
        int i = 1;
        while (i < lines.size())
        {
            String s = lines.get(i);
            if (s.equals("Equations:"))
            {
                break;
            }
            
            if (s.equals("Where:"))
            {
                break;
            }
            
            if (s.equals("Notes:"))
            {
                break;
            }

            ++i;
        }
        
        if (i < lines.size() && lines.get(i).equals("Equations:"))
        {
            ++i;
            
            while ((i < lines.size()) && (!lines.get(i).equals("Where:")) && (!lines.get(i).equals("Notes:")))
            {
                String l = lines.get(i);
                if (l.trim().isEmpty())
                {
                    ++i;
                    continue;
                }
            
                // Each equation line is 'left = right', and only the text between the first and
                // second '=' is kept. A left side starting with local loses that prefix, an
                // internal keyword is shown by its external or last name, and any other text is
                // shown as it is.
                String[] parts = l.split("=");
                parts[0] = parts[0].trim();

                String expression = parts[1].trim();
                
                int localStartingIndex = startingIndex;
                startingIndex += 2;
                
                if (parts[0].startsWith("local"))
                {
                    starting.put(localStartingIndex, parts[0].substring(5) + " =");
                }
                else
                {
                    MachInternalKeyword ik = mcc.getInternalKeyword(parts[0]);
                    if (ik != null)
                    {
                        starting.put(localStartingIndex, getKeywordName(ik, mcc) + " =");
                    }
                    else
                    {
                        starting.put(localStartingIndex, parts[0] + " =");
                    }
                }

                // Names are parsed from the right side; local names lose their prefix and the rest
                // go through processExpressionName, which may add Where lines and nested rows.
                // Example: 'localA = x + localB' gives the rows 'A =' and '   x + B', with x
                // replaced as processExpressionName decides.
                MachExpression me = new MachExpression(parts[1]);

                Set<String> names = getExpressionNames(me);
                for (String n : names)
                {
                    if (n.startsWith("local"))
                    {
                        // The "local" prefix is stripped wherever the name stands alone in the
                        // expression.
                        expression = expression.replaceAll(NAME_START + Pattern.quote(n) + NAME_END, n.substring(5));
                        continue;
                    }
            
                    expression = processExpressionName(n, mcc, expression);
                }
                
                starting.put(localStartingIndex+1, "   " + expression);

                ++i;
            }
        }
        
        //--- Format the Where items
        if (i < lines.size() && lines.get(i).equals("Where:"))
        {
            ++i;
            
            while (i < lines.size())
            {
                // Where lines are trimmed, blank lines are skipped, and reading stops at Notes:.
                String l = lines.get(i).trim();
                if (l.isEmpty())
                {
                    ++i;
                    continue;
                }
                
                if (l.equals("Notes:"))
                {
                    break;
                }

                addWhere(l);
                
                ++i;
            }
        }
  
        
        //--- Stick in any Notes...
        if (i < lines.size() && lines.get(i).equals("Notes:"))
        {
            ++i;
            
            while (i < lines.size())
            {
                // Every line after Notes: is kept as it is, blank lines included.
                notes.add(lines.get(i));
                ++i;
            }
        }
    }

    private void processKeyword(MachKeyword mk)
    {
        // Internal keywords get no block of their own.
        if (mk instanceof MachInternalKeyword)
        {
            return;
        }
        
        // Fresh sets for each keyword, so its mapping record holds only this keyword's references.
        mappingKeywords = new HashSet<String>();
        mappingPorts = new HashSet<String>();
        
        if (uutExpressions != null)
        {
            // A keyword defined by a UUT expression gets one block from that expression, and no
            // component calculations are read for it.
            if (uutExpressions.getExternalMappings().get(mk) != null)
            {
                initialize(mk, true);
                processUUTExpression(mk);
                targetLinks.add(mk.getName());
                output();
                
                return;
            }
        }
        
        //--- Flags for missingValue function handling
        firstPass = true;
        missingValuePresent = false;

        MachComponentCalculations mcc = null;
        // Each calculation defining the keyword adds to the same block; initialize runs only until
        // one calculation adds rows, after which firstCalculation is false.
        List<MachComponentCalculations> calculations = mediator.getConfigurator().getExternalCalculations().getCalculations(mk);
        firstCalculation = true;
        for (MachComponentCalculations mccLoop : calculations)
        {
            // mcc takes the loop's calculation only when a configured module has its module name;
            // otherwise it keeps its value from an earlier round.
            for (Module m : mediator.getConfigurator().getModules())
            {
                if (m.getName().equals(mccLoop.getModule()))
                {
                    mcc = mccLoop;
                    break;
                }
            }

            processSingleCalculation(mcc, mk);
        }

        // On the first pass this writes the block, but no mapping record when missingValue was
        // seen.
        output();

        //--- If we have a missingValue function, process the first calculation only
        if (firstPass && missingValuePresent)
        {
            // The second pass covers only the first calculation. firstCalculation is false, so the
            // block is not reset, and outputImpl writes nothing to the scratch file; the pass only
            // gathers the keywords and ports of the expression, with missingValue calls resolved
            // by the rules, for the mapping record.
            firstPass = false;

            mappingKeywords = new HashSet<String>();
            mappingPorts = new HashSet<String>();
            
            Iterator iterator = calculations.iterator();
            if (iterator.hasNext())
            {
                MachComponentCalculations mccLoop = (MachComponentCalculations) iterator.next();
                for (Module m : mediator.getConfigurator().getModules())
                {
                    if (m.getName().equals(mccLoop.getModule()))
                    {
                        mcc = mccLoop;
                        break;
                    }
                }

                processSingleCalculation(mcc, mk);
            }
            
            output();
            // Restored so the next keyword writes its block.
            firstPass = true;
        }
    }

    private void processSingleCalculation(MachComponentCalculations mcc, MachKeyword mk)
    {
        if (firstCalculation)
        {
            initialize(mk, true);
        }
                
        // Comparing the row count before and after shows whether this calculation added anything;
        // only then does the keyword become a link target and later calculations stop
        // reinitializing the block.
        int initialStarting = starting.size();

        MachInternalKeyword mik = mcc.getExternalMappings().get(mk);
        if (mik == null)
        {
            System.err.println("Null internal keyword: " + uut + " " + keywordName + " " + mcc.getComponentName());
            return;
        }

        String portName = mik.getPortName();
        mik.getLastName();
        if (mcc instanceof MachAggregateComponentCalculations)
        {
            processAggregate(mik, mcc, mk.getName());
        }
        else
        if (portName == null)
        {//Not a port
            Item item = findItem(mik, mcc);
            processItem(item, mik, mcc);
        }
        else
        {
            calcDocPorts.processPort(mcc, mik.getName());
        }
        
        if (starting.size() == initialStarting)
        {//Nothing was added in processing the keyword
            return;            
        }

        firstCalculation = false;
        targetLinks.add(mk.getName());
    }

    private void initialize(MachKeyword mk, boolean withEquation)
    {
        // Rows 0 to 2 hold the anchor, the bold name with its description, and a blank line; row 3
        // holds the Equations heading when requested. startingIndex then points to the first free
        // slot, and where and notes start empty.
        starting = new TreeMap<Integer, String>();
        
        starting.put(0, "<a name='" + mk.getName() + "'>");
        starting.put(1, "<b>" + mk.getName() + "</b> " + mk.getDescription());
        starting.put(2, "");

        if (withEquation)
        {
            starting.put(3, MachLib.getMsg(EQUATIONS) + ":");
            startingIndex = 4;
        }
        else
        {
            startingIndex = 3;
        }
        
        where = new TreeSet<String>();
        notes = new ArrayList<String>();
    }

    private void output()
    {
        try
        {
            outputImpl();
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            System.exit(7);
        }
    }

    private void outputImpl() throws IOException
    {
        // Only the first pass writes the block: a star line, the rows by slot, then the sorted
        // Where lines and the notes under their localized headings when present.
        if (firstPass)
        {
            tempPs.println("\n******************************************");
            for (String s : starting.values())
            {
                tempPs.println(s);
            }
    
            if (where.size() > 0)
            {
                tempPs.println();
                tempPs.println(MachLib.getMsg(WHERE) + ":");
                for (String s : where)
                {
                    tempPs.println(s);
                }
            }
    
            if (notes.size() > 0)
            {
                tempPs.println();
                tempPs.println(MachLib.getMsg(NOTES) + ":");
                for (String s : notes)
                {
                    tempPs.println(s);
                }
            }
        }
        
        //--- If there is no keyword named, then we're done.
        if (keywordName == null)
        {
            return;
        }
        
        //--- On the first pass of a keyword with a missingValue function, nothing
        //--- goes in mappingMap; the second pass fills it in.
        if (firstPass && missingValuePresent)
        {
            return;
        }

        // The record names the keyword and keeps the current mappingKeywords and mappingPorts
        // sets; processKeyword gives each keyword and each pass new sets, so earlier records are
        // left as they were.
        MappingData md = new MappingData();
        md.setKeyword(keywordName);
        md.setKeywords(mappingKeywords);
        md.setPortInformation(mappingPorts);
        
        mappingMap.put(keywordName, md);
    }

    private void processUUTExpression(MachKeyword mk)
    {
        //--- Find the UUT expression
        Uut uut = mediator.getConfigurator().getUut();
        UutExpression uutExpression = null;
        // Scans the UUT's expressions in order for the one whose external name gives this keyword,
        // reporting each expression it passes that uses missingValue.
        for (UutExpression uutExp : uut.getUutExpression())
        {
            if (uutExp.getExpression().toLowerCase().contains("missingvalue"))
            {
                System.out.println("UUT expression has missingvalue function: " + uutExp.getExternalName() + " " + uut);
            }
            
            MachKeyword uutKeyword = mediator.getKeyword(uutExp.getExternalName());
            if (uutKeyword.equals(mk))
            {
                uutExpression = uutExp;
                break;
            }
        }
        
        if (uutExpression == null)
        {
            System.err.println("UUT expression not found: " + uut + " " + keywordName + " " + mk.getName());
            return;
        }

        int localStartingIndex = startingIndex;
        
        startingIndex += 2;
        
        // The expression is written as configured, without name rewriting; its Where lines come
        // from the keyword units of the analysis expression.
        starting.put(localStartingIndex, mk.getName() + " =");
        starting.put(localStartingIndex+1, "   " + uutExpression.getExpression());
        
        MachInternalKeyword mik = uutExpressions.getExternalMappings().get(mk);
        MachAnalysisExpression mae = uutExpressions.getExpression(mk);
        for (MachAnalysisExpression.KeywordUnit ku : mae.getKeywordUnits())
        {
            addWhere(ku.getKeyword());
        }
    }

    private List<MappingRule> getMappingRules(String baseDirectory)
    {
        List<String> lines = MachDocMapLib.getCleanFile(Paths.get(baseDirectory, "mapping_rules.txt"));
        boolean rulesOk = true;

        List<MappingRule> rules = new ArrayList<MappingRule>(lines.size());
        
        for (String l : lines)
        {
            MappingRule rule = new MappingRule();
            
            String line = l.trim();
            
            // A line is split on spaces, and its first token is module.item. One token makes a
            // measured rule. Two tokens make a missingvalue rule whose second token is
            // missingValue.option.position, such as 'Pump.flow missingValue.2.1' for option 2 at
            // the first call. Anything else is reported, and any error ends the program after all
            // lines are read.
            String[] parts = line.split(" +");
            String[] parts2 = parts[0].split("\\.");
            rule.setInternalName(parts2[1]);
            rule.setModuleName(parts2[0]);
            
            if (parts.length == 1)
            {//measured
                rule.setRuleType("measured");
                rules.add(rule);

                continue;
            }
            
            if (parts.length == 2)
            {//missingvalue
                rule.setRuleType("missingvalue");

                parts = parts[1].split("\\.");
                
                if ((parts.length != 3) || !parts[0].equalsIgnoreCase("missingValue"))
                {
                    System.out.println("Invalid missingvalue rule: " + l);
                    rulesOk = false;
                    continue;
                }
                
                try
                {
                    rule.setMissingValueOption(Integer.parseInt(parts[1]));
                    rule.setMissingValuePosition(Integer.parseInt(parts[2]));
                    rules.add(rule);
                }
                catch (NumberFormatException e)
                {
                    System.out.println("Invalid missingvalue rule: " + l);
                    rulesOk = false;
                }
                
                continue;
            }
            
            System.out.println("Unrecognized mapping rule: " + l);
            rulesOk = false;
        }
        
        if (!rulesOk)
        {
            System.out.println("Errors inputting mapping rules");
            System.exit(7);
        }
        
        return rules;
    }

    @Data
    static class MappingRule
    {
        private String moduleName;
        private String internalName;
        private String ruleType;
        private int missingValueOption;
        private int missingValuePosition;
    }
    
    /**
     * Mapping record of one calculated keyword: its name, the external keyword names its block
     * referred to, and its port information; stored in mappingMap under the keyword name.
     */
    @Data
    static class MappingData
    {
        private String keyword;
        private Set<String> keywords;
        private Set<String> portInformation;        
    }
}
