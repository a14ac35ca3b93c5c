/*
 * Extends the PAM units factory so that initialization also loads a unit updates file named by a
 * property. After parent initialization it replaces the unit-name pattern and parses the file in
 * two sections. Alias lines map an extra name onto an existing unit, and after the "@New Units"
 * marker each line defines a whole new unit. Both kinds of entry go into the units table of the
 * mediator's units factory. Any failure while reading turns into a MachRuntimeException, so
 * initialize fails.
 */
package com.ixbenex.aurora;

import com.britenor.mach.api.MachUnit;
import com.britenor.mach.impl.MachAbstractUnitsFactory;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.britenor.pam.impl.PAMUnitsFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public class AuroraUnitsFactory extends PAMUnitsFactory {

    @Override
    public void initialize(Properties props, MachMediator mediator) {
        // Parent initialization runs before the pattern is replaced and before aliases are looked
        // up through getUnit.
        super.initialize(props, mediator);

        // The pattern accepts a whole string of one or more letters, digits, or the symbols _ # °
        // / * . - ( ) %.
        pattern = Pattern.compile("^[A-Za-z0-9_#°/*.\\-\\(\\)%]+$");

        try {
            readUnitUpdateFile(mediator);
        } catch (IOException e) {
            e.printStackTrace();
            // The checked IOException is wrapped so that initialize can fail without declaring it.
            throw new MachRuntimeException("Error reading unit updates file", e);
        }
    }

    /**
     * Read in the unit updates file. The unit updates file must be a file
     * that exists at the location indicated by property
     * "com.ixbenex.mach.unit_updates".
     *
     * The unit updates file starts with alias lines (alias, unit name), followed
     * by line "@New Units" then the definitions for the new units
     * (name, bias, factor, description, quantity type).
     *
     * @throws IOException
     */
    private void readUnitUpdateFile(MachMediator mediator) throws IOException {

        // The mediator's units factory must be a MachAbstractUnitsFactory, or this cast throws
        // ClassCastException.
        final MachAbstractUnitsFactory factory = (MachAbstractUnitsFactory) mediator.getUnitsFactory();

        final String unitUpdatesFile = mediator.getProperties().getProperty("com.ixbenex.mach.unit_updates");

        // A property that is missing or blank is rejected before any file access.
        if ((unitUpdatesFile == null) || unitUpdatesFile.isBlank())
            throw new MachRuntimeException("Missing unit updates file property");

        File file = new File(unitUpdatesFile);
        if (!file.exists())
            throw new MachRuntimeException("Unit updates file does not exist: " + unitUpdatesFile);

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

        String line = br.readLine();
        while (line != null) {

            // Blank lines and lines starting with # are skipped only in the alias section.
            if (line.isBlank() || line.startsWith("#")) {
                line = br.readLine();
                continue;
            }

            // The marker must match the whole line exactly.
            if ("@New Units".equals(line))
                break;

            List<String> tokens = MachLib.parseCSVQuotedString(line, false);
            if (tokens.size() != 2)
                throw new MachRuntimeException("Bad alias line: " + line);

            // For a line "A,B", B must name a unit getUnit already knows, and A becomes its alias.
            MachUnit mu = getUnit(tokens.get(1));
            if (mu == null)
                throw new MachRuntimeException("Bad DARTS unit: " + tokens.get(1));

            mu.getAliases().add(tokens.get(0));

            // Adding the alias both to the unit and to the table under the alias name makes
            // lookups by alias return this same MachUnit.
            factory.getUnitsTable().put(tokens.get(0), mu);

            line = br.readLine();
        }

        // After the break this reads the first line past the marker; if the file ended with no
        // marker, readLine returns null again and no units are defined.
        line = br.readLine();

        while (line != null) {

            List<String> tokens = MachLib.parseCSVQuotedString(line, false);
            // Blank lines are not skipped here, so any line that does not give exactly five tokens
            // fails the load.
            if (tokens.size() != 5) throw new MachRuntimeException("Bad new units line: " + line);

            // A bad number throws NumberFormatException, which initialize's IOException handler
            // does not catch.
            double bias = Double.parseDouble(tokens.get(1));
            double factor = Double.parseDouble(tokens.get(2));
            MachUnit mu = new MachUnit.Builder().setName(tokens.get(0)).setBias(bias).setFactor(factor)
                    .setDescription(tokens.get(3)).setQuantityType(getQuantityType(tokens.get(4))).build();
            // put replaces any existing entry with the same name.
            factory.getUnitsTable().put(tokens.get(0), mu);

            line = br.readLine();
        }

        // The reader is closed however parsing ends.
        }
    }
}
