/*
 * Reads the configuration from XML files under one base directory named by a required property,
 * with one subdirectory for each kind of record. Files are named from space, name and revision
 * joined by dots. unmarshal turns one such file into an object of the given package and gives null
 * when the file is missing or an IOException occurs; unmarshalAll does the same for every file
 * matching a glob. The lookups that scan many files filter and order their results to answer as
 * the database configuration does. initialize must run first, since every path starts from the
 * base directory and findModuleComponents uses the mediator.
 */
package com.britenor.mach.configs;

import com.britenor.mach.configs.module.Module;
import com.britenor.mach.configs.module_components.ModuleComponents;
import com.britenor.mach.configs.package_set.PackageSet;
import com.britenor.mach.configs.port_type.PortType;
import com.britenor.mach.configs.quantity_types.QuantityTypes;
import com.britenor.mach.configs.tag.Tag;
import com.britenor.mach.configs.units.Units;
import com.britenor.mach.configs.uut.Uut;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;

public class MachXMLConfigurationIO implements MachConfigurationIO {

    /**
     * Base directory of all configuration files, set in initialize.
     */
    private String configurationFileBaseString;
    private MachMediator mediator;

    /**
     * Fails at start-up when the base is not an existing directory, rather than at the first
     * lookup.
     */
    @Override
    public void initialize(MachMediator mediator) {
        this.mediator = mediator;
        configurationFileBaseString = MachLib.getRequiredProperty("com.britenor.mach.configs.configuration_file_base",
                mediator.getProperties());
        Path p = Paths.get(configurationFileBaseString);
        if (!Files.exists(p) || !Files.isDirectory(p)) {
            throw new MachRuntimeException("Configuration file base must be an existing directory: " +
                    configurationFileBaseString);
        }
    }

    /**
     * As the database configuration does: the released UUTs of the Mach space, as
     * "space.name.revision". A UUT file holds the latest revision of its UUT.
     */
    @Override
    public List<String> getMachLatestReleasedUUTs() {
        List<String> list = new ArrayList<>();
        // The glob "Mach.*" keeps only file names starting with "Mach."; the status and space are
        // then checked on the content itself.
        for (Object o : unmarshalAll("uuts", "Mach.*", "com.britenor.mach.configs.uut")) {
            Uut uut = (Uut) o;
            if ("Released".equals(uut.getReleaseStatus()) && "Mach".equals(uut.getSpace())) {
                list.add(uut.getSpace() + "." + uut.getName() + "." + uut.getRevision());
            }
        }
        // The names are sorted as strings, so "Mach.Rig.10" comes before "Mach.Rig.2".
        Collections.sort(list);
        return list;
    }

    @Override
    public ModuleComponents getModuleComponents(String space, String name, int revision) {
        // Records with a revision are read from files named space.name.revision, such as
        // "Mach.Pump.3" under module_components; a missing file gives null.
        Object o = unmarshal(space + "." + name + "." + revision, "module_components",
                "com.britenor.mach.configs.module_components");
        return o == null ? null : (ModuleComponents) o;
    }

    @Override
    public Module getModule(String space, String name, int revision) {
        Object o = unmarshal(space + "." + name + "." + revision, "modules", "com.britenor.mach.configs.module");
        return o == null ? null : (Module) o;
    }

    @Override
    public PackageSet getPackageSet(String space, String name) {
        Object o = unmarshal(space + "." + name, "package_sets", "com.britenor.mach.configs.package_set");
        return o == null ? null : (PackageSet) o;
    }

    @Override
    public com.britenor.mach.configs.packages.Package getPackage(String space, String name, int revision) {
        Object o = unmarshal(space + "." + name + "." + revision, "packages", "com.britenor.mach.configs.packages");
        return o == null ? null : (com.britenor.mach.configs.packages.Package) o;
    }

    /**
     * Every file of port_types is read, whatever its name, and null results from unmarshal are
     * skipped. A directory that cannot be opened prints the trace and gives an empty list.
     */
    @Override
    public List<PortType> getPortTypes() {
        List<PortType> portTypes = new ArrayList<>();
        Path p = Paths.get(configurationFileBaseString, "port_types");
        DirectoryStream<Path> ds = null;
        try {
            ds = Files.newDirectoryStream(p);
        } catch (IOException e) {
            e.printStackTrace();
            return portTypes;
        }
        // The directory stream is closed once its entries have been read.
        try {
            Iterator<Path> iter = ds.iterator();
            while (iter.hasNext()) {
                Path pt = iter.next();
                // unmarshal resolves the name against the port_types directory itself
                Object o = unmarshal(pt.getFileName().toString(), "port_types", "com.britenor.mach.configs.port_type");
                if (o != null) {
                    portTypes.add((PortType) o);
                }
            }
        } finally {
            try {
                ds.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return portTypes;
    }

    @Override
    public QuantityTypes getQuantityTypes(String space) {
        // Quantity types and units are kept as one file per space, named by the space alone.
        Object o = unmarshal(space, "quantity_types", "com.britenor.mach.configs.quantity_types");
        return o == null ? null : (QuantityTypes) o;
    }

    @Override
    public Tag getTag(String space, String name) {
        Object o = unmarshal(space + "." + name, "tags", "com.britenor.mach.configs.tag");
        return o == null ? null : (Tag) o;
    }

    @Override
    public Units getUnits(String space) {
        Object o = unmarshal(space, "units", "com.britenor.mach.configs.units");
        return o == null ? null : (Units) o;
    }

    @Override
    public Uut getUut(String space, String name, int revision) {
        // The file name carries no revision, so the revision argument plays no part in which file
        // is read.
        Object o = unmarshal(space + "." + name, "uuts", "com.britenor.mach.configs.uut");
        return o == null ? null : (Uut) o;
    }

    /**
     * The reader uses the platform default charset. An IOException prints the error and the path
     * and gives null, as a missing file does.
     */
    Object unmarshal(String fileName, String fileBase, String packageName) {
        Path f = Paths.get(configurationFileBaseString, fileBase, fileName);
        if (!Files.exists(f)) {
            return null;
        }
        try {
            return MachLib.unmarshal(new InputSource(Files.newBufferedReader(f, Charset.defaultCharset())), packageName,
                    null);
        } catch (IOException e) {
            System.err.println(e);
            System.err.println("Unable to locate file: " + f.toString());
            return null;
        }
    }

    @Override
    public ModuleComponents findModuleComponents(String componentName, Module module) {
        // As the database configuration does: of the module's components whose virtual component
        // name fits the component, the highest revision not above the module's revision.
        ModuleComponents found = null;
        // For a module at revision 3 with fitting components at revisions 1, 2 and 4, the revision
        // 2 one is returned; the mediator's instance configure decides which names fit. Each call
        // reads every module_components file of the module's space.
        for (Object o : unmarshalAll("module_components", module.getSpace() + ".*", "com.britenor.mach.configs.module_components")) {
            ModuleComponents mc = (ModuleComponents) o;
            if (module.getName().equals(mc.getModuleName()) && mc.getRevision() <= module.getRevision()
                    && mediator.getConfigurator().getInstanceConfigure().isComponentNamesCompatible(mc.getVirtualComponentName(),
                            componentName) && (found == null || mc.getRevision() > found.getRevision())) {
                found = mc;
            }
        }
        return found;
    }

    /**
     * As the database configuration does: the module components of every module of the tag's
     * packages, by module and virtual component name.
     */
    @Override
    public List<ModuleComponents> getModuleComponentsByTag(Tag tag) {
        // A tag package whose file is missing contributes nothing. Module components match a
        // module by name only, at any revision, and are sorted by virtual component name within
        // that module, while modules keep the tag's and package's order.
        List<ModuleComponents> list = new ArrayList<>();
        for (com.britenor.mach.configs.tag.Package tp : tag.getPackage()) {
            com.britenor.mach.configs.packages.Package p = getPackage(tp.getSpace(), tp.getName(), tp.getRevision());
            for (com.britenor.mach.configs.packages.Module module : p == null ? new ArrayList<com.britenor.mach.configs.packages.Module>()
                    : p.getModule()) {
                List<ModuleComponents> components = new ArrayList<>();
                for (Object o : unmarshalAll("module_components", module.getSpace() + ".*", "com.britenor.mach.configs.module_components")) {
                    if (module.getName().equals(((ModuleComponents) o).getModuleName())) {
                        components.add((ModuleComponents) o);
                    }
                }
                components.sort(Comparator.comparing(ModuleComponents::getVirtualComponentName));
                list.addAll(components);
            }
        }
        return list;
    }

    /**
     * The layout of a UUT ("space.name.revision") is the file of that name in uut_layouts; null
     * when there is none.
     */
    @Override
    public String getMachUUTLayout(String uutName) {
        // Files.readString decodes the file as UTF-8; a read failure prints the trace and gives
        // null, as a missing file does.
        Path f = Paths.get(configurationFileBaseString, "uut_layouts", uutName);
        try {
            return Files.exists(f) ? Files.readString(f) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every file of the directory that matches the glob, unmarshalled; an unreadable directory
     * gives the files read so far after printing the stack trace.
     */
    private List<Object> unmarshalAll(String fileBase, String glob, String packageName) {
        List<Object> list = new ArrayList<>();
        // try-with-resources closes the stream even when unmarshal throws; a glob that matches
        // nothing gives an empty list.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(configurationFileBaseString, fileBase), glob)) {
            for (Path p : ds) {
                Object o = unmarshal(p.getFileName().toString(), fileBase, packageName);
                if (o != null) {
                    list.add(o);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

}
