/*
 * Reads Mach configuration objects (modules, module component name sets, packages, package sets,
 * port types, quantity types, tags, units and UUTs) from two JDBC connections and turns their rows
 * into the configs model objects. initialize must run first: it takes both connections from the
 * mediator's general storage, reads the two schema prefixes and prepares every statement kept in
 * the fields. Each getter then binds its parameters, runs one or more of those shared statements
 * and copies columns into new objects. Revision rows carry an operation code, and the nested
 * OperationAccumulator replays those codes by key so only surviving entries reach the result
 * lists. SQL errors are wrapped in MachRuntimeException, while some lookups return null when
 * nothing is found.
 */
package com.britenor.mach.configs;

import com.britenor.mach.configs.module.Item;
import com.britenor.mach.configs.module.Module;
import com.britenor.mach.configs.module.Port;
import com.britenor.mach.configs.module_components.ModuleComponents;
import com.britenor.mach.configs.module_components.NameSet;
import com.britenor.mach.configs.package_set.PackageSet;
import com.britenor.mach.configs.port_type.PortType;
import com.britenor.mach.configs.port_type.Property;
import com.britenor.mach.configs.port_type.State;
import com.britenor.mach.configs.quantity_types.QuantityType;
import com.britenor.mach.configs.quantity_types.QuantityTypes;
import com.britenor.mach.configs.tag.Tag;
import com.britenor.mach.configs.tag.Uut;
import com.britenor.mach.configs.units.Unit;
import com.britenor.mach.configs.units.Units;
import com.britenor.mach.configs.uut.Aggregate;
import com.britenor.mach.configs.uut.Component;
import com.britenor.mach.configs.uut.Topology;
import com.britenor.mach.configs.uut.UutExpression;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one prepared statement per query in a field, so each read only binds parameters and
 * executes; none of the getters work until initialize has filled those fields.
 */
public class MachDatabaseConfigurationIO implements MachConfigurationIO {

    /**
     * Connection found under "mach_connection"; the module, package, package set, tag, port type,
     * quantity type and unit queries are prepared on it.
     */
    private Connection connection;
    /**
     * Connection found under "uut_connection"; the UUT queries, the tag-to-UUT query, the latest
     * released list and the layout lookup run on it against the UUT schema.
     */
    private Connection uutConnection;
    /**
     * Kept only so findModuleComponents can ask the configurator whether two component names are
     * compatible.
     */
    private MachMediator mediator;

    /**
     * Statements prepared on the main connection, except tagUutsStatement, which is prepared on
     * uutConnection.
     */
    private PreparedStatement moduleComponentsStatement;
    private PreparedStatement findModuleComponentsStatement;
    private PreparedStatement moduleComponentsByTagStatement;
    private PreparedStatement modulesStatement;
    private PreparedStatement moduleItemsStatement;
    private PreparedStatement modulePortsStatement;
    private PreparedStatement quantityTypesStatement;
    private PreparedStatement tagPackagesStatement;
    private PreparedStatement tagUutsStatement;
    private PreparedStatement portTypeStatesStatement;
    private PreparedStatement portTypePropertiesStatement;
    private PreparedStatement packageSetPackagesStatement;
    private PreparedStatement packageStatement;
    private PreparedStatement unitsStatement;

    /**
     * Statements prepared on uutConnection with the UUT schema prefix.
     */
    private PreparedStatement uutComponentsStatement;
    private PreparedStatement uutAggregatesStatement;
    private PreparedStatement uutExpressionsStatement;
    private PreparedStatement uutTopologyStatement;
    private PreparedStatement machLatestReleasedUUTs;
    private PreparedStatement machUutLayout;

    /**
     * Does nothing, because the connections and schema names are only available once a mediator is
     * passed to initialize.
     */
    public MachDatabaseConfigurationIO() {
    }

    @Override
    public void initialize(MachMediator mediator) {
        // The mediator is stored before anything else so findModuleComponents can use it later.
        this.mediator = mediator;

        // Both connections are read by key from general storage and cast, so whatever sets up the
        // mediator must store them under these exact keys before initialize is called.
        connection = (Connection) mediator.getGeneralStorage().get("mach_connection");
        uutConnection = (Connection) mediator.getGeneralStorage().get("uut_connection");
        // Each prefix goes directly in front of a table name with nothing in between, so any
        // separator the database needs must already be part of the value returned here.
        String schema = MachLib.getSchema(mediator.getProperties(), "com.britenor.mach.schema");
        String uutSchema = MachLib.getSchema(mediator.getProperties(), "com.britenor.mach.uut.schema");

        try {
            // Joins the revision to its module and left-joins the base module, so columns 6 and 7
            // are null for a revision without a base; the parameters are space, module name and
            // revision number.
            modulesStatement =
                connection.prepareStatement("SELECT implementing_class_name, release_status, "
                                            + "baseline, mr.description, "
                                            + "mr.module_rev_oid, "
                                            + "base.space, base.module_name, m.description"
                                            + " FROM  "
                                            + schema
                                            + "mach_module_revs mr join "
                                            + schema
                                            + "mach_modules m on m.module_oid = mr.module_oid left join "
                                            + schema
                                            + "mach_modules base on base.module_oid = mr.base_module_oid"
                                            + " WHERE m.space = ? AND m.module_name = ? AND mr.rev_number = ?");
            // Outer joins keep items that have no quantity type or unit, returning null in columns
            // 3 and 4; rows are ordered by internal name.
            moduleItemsStatement =
                connection.prepareStatement("SELECT mi.description, internal_name, quantity_type, u.name, item_type,"
                                            + " expression, calculation_flag, operation, mi.access_permission, script_oid"
                                            + " FROM  "
                                            + schema
                                            + "mach_module_rev_items mi join "
                                            + schema
                                            + "mach_module_revs mr on mi.module_rev_oid = mr.module_rev_oid"
                                            + " left outer join "
                                            + schema
                                            + "mach_quantity_types qt "
                                            + "on mi.quantity_type_oid = qt.quantity_type_oid"
                                            + " left outer join "
                                            + schema
                                            + "mach_units u on "
                                            + "mi.unit_oid = u.unit_oid"
                                            + " WHERE mi.module_rev_oid = ? ORDER BY internal_name");
            // A self-join on the port table fetches the associated input port's name as column 7;
            // ordering by port type space and then port name puts rows with the same space and
            // name next to each other, which getModule depends on.
            modulePortsStatement =
                connection.prepareStatement("SELECT mrp.port_name, mrp.description, mrp.operation, pt.space,"
                                            + " pt.port_type, mrp.direction, mrpa.port_name,"
                                            + " mrp.inheritance_properties"
                                            + " FROM "
                                            + schema
                                            + "mach_module_rev_ports mrp left "
                                            + "outer join "
                                            + schema
                                            + "mach_port_types pt on "
                                            + "mrp.port_type_oid = pt.port_type_oid left outer "
                                            + "join "
                                            + schema
                                            + "mach_module_rev_ports mrpa on mrp.associated_in_port_oid"
                                            + " = mrpa.module_rev_port_oid left outer join "
                                            + schema
                                            + "mach_port_types pta on mrpa.port_type_oid"
                                            + " = pta.port_type_oid"
                                            + " WHERE mrp.module_rev_oid = ? ORDER BY pt.space, mrp.port_name");
            // Filters only on component name and revision; the space is not part of this query.
            // Ordering by name type first is what lets getModuleComponents treat each run of one
            // type as a single group.
            moduleComponentsStatement =
                connection.prepareStatement("SELECT internal_name, external_name, name_type,"
                                            + " operation, mcn.description, mc.description,"
                                            + " module_component_name,"
                                            + " virtual_component_name"
                                            + " FROM "
                                            + schema
                                            + "mach_module_component_names mcn join "
                                            + schema
                                            + "mach_module_components mc "
                                            + " on mc.module_component_oid = mcn.module_component_oid"
                                            + " WHERE module_component_name = ? AND rev_number = ?"
                                            + " ORDER BY name_type, operation, internal_name");
            // Returns every component record of any module with the given space and name whose
            // revision is at or below the requested one, ordered by ascending revision so later
            // matches override earlier ones.
            findModuleComponentsStatement =
                connection.prepareStatement("SELECT module_component_name, rev_number, virtual_component_name"
                                            + " FROM "
                                            + schema
                                            + "mach_module_components"
                                            + " WHERE module_oid IN (SELECT module_oid FROM "
                                            + schema
                                            + "mach_modules"
                                            + " WHERE space = ? AND module_name = ?)"
                                            + " and rev_number <= ?"
                                            + " ORDER BY rev_number");
            // Returns one row per package in the set, with the set's own description repeated on
            // every row.
            packageSetPackagesStatement =
                connection.prepareStatement("SELECT ps.description, psp.description, p.space, p.package_name FROM "
                                            + schema
                                            + "mach_package_sets ps, "
                                            + schema
                                            + "mach_package_set_packages psp,"
                                            + " "
                                            + schema
                                            + "mach_packages p WHERE ps.space = ?"
                                            + " "
                                            + " AND  package_set_name = ?"
                                            + " AND ps.package_set_oid = psp.package_set_oid "
                                            + " AND psp.package_oid = p.package_oid ORDER BY p.space, p.package_name");
            // Lists every module revision in one package revision, with that entry's package-level
            // operation code in column 1, ordered by module revision number.
            packageStatement =
                connection.prepareStatement("SELECT pr.operation, mr.implementing_class_name, mr.release_status,"
                                            + " mr.rev_number, m.module_name, mr.description,"
                                            + " m.space, p.description"
                                            + " FROM "
                                            + schema
                                            + "mach_package_revs pr, "
                                            + schema
                                            + "mach_packages p,"
                                            + " "
                                            + schema
                                            + "mach_module_revs mr, "
                                            + schema
                                            + "mach_modules m"
                                            + " WHERE pr.package_oid = p.package_oid AND pr.package_oid = p.package_oid"
                                            + " AND mr.module_oid = m.module_oid "
                                            + " AND pr.module_rev_oid = mr.module_rev_oid"
                                            + " AND p.space = ? AND p.package_name = ? AND pr.rev_number = ?"
                                            + " ORDER BY mr.rev_number");
            // Has no parameters and reads port types from every space; because all joins are inner
            // joins, a port type without states does not appear. Rows for each port type come
            // together, with states ordered by attribute name.
            portTypeStatesStatement =
                connection.prepareStatement("SELECT pt.description, pf.description, pa.attribute_name,"
                                            + " q.quantity_type, pt.space, port_type, pt.port_type_oid,"
                                            + " category, pt.implementing_class_name FROM "
                                            + schema
                                            + "mach_port_types pt, "
                                            + schema
                                            + "mach_port_states pf, "
                                            + schema
                                            + "mach_quantity_types q,"
                                            + " "
                                            + schema
                                            + "mach_port_attributes pa"
                                            + " WHERE pt.port_type_oid = pf.port_type_oid AND"
                                            + " pa.quantity_type_oid = q.quantity_type_oid AND"
                                            + " pf.attribute_oid = pa.attribute_oid"
                                            + " ORDER BY pt.space, port_type, pa.attribute_name");
            // Ordered by port type oid, so each port type's properties arrive as one run that
            // getPortTypes detects when the oid changes.
            portTypePropertiesStatement =
                connection.prepareStatement("SELECT pt.port_type_oid, pp.description, pa.attribute_name,"
                                            + " q.quantity_type FROM "
                                            + schema
                                            + "mach_port_types pt, "
                                            + schema
                                            + "mach_port_properties pp,"
                                            + " "
                                            + schema
                                            + "mach_quantity_types q,"
                                            + " "
                                            + schema
                                            + "mach_port_attributes pa"
                                            + " WHERE pt.port_type_oid = pp.port_type_oid AND"
                                            + " pa.quantity_type_oid = q.quantity_type_oid AND"
                                            + " pp.attribute_oid = pa.attribute_oid"
                                            + " ORDER BY pt.port_type_oid, pa.attribute_name");
            // The seven power columns are dimension exponents, one per base quantity, and are read
            // back as strings.
            quantityTypesStatement =
                connection.prepareStatement("SELECT quantity_type, description,"
                                            + " length_power, mass_power,"
                                            + " time_power, current_power, temperature_power,"
                                            + " substance_power,  luminous_power"
                                            + " FROM "
                                            + schema
                                            + "mach_quantity_types"
                                            + " WHERE space = ? ORDER BY quantity_type");
            // Besides the packages, each row carries the tag's description and oid, ordered by the
            // tag's package ordering.
            tagPackagesStatement =
                connection.prepareStatement("SELECT t.description, pr.rev_number, pr.description,"
                                            + " p.space, p.package_name, t.tag_oid, tp.ordering"
                                            + " FROM "
                                            + schema
                                            + "mach_tags t, "
                                            + schema
                                            + "mach_tag_packages tp, "
                                            + schema
                                            + "mach_package_revs pr, "
                                            + schema
                                            + "mach_packages p"
                                            + " WHERE t.space = ? "
                                            + " AND  tag_name = ?"
                                            + " AND t.tag_oid = tp.tag_oid"
                                            + " AND tp.package_rev_oid = pr.package_rev_oid "
                                            + " AND pr.package_oid = p.package_oid"
                                            + " ORDER BY tp.ordering");

            // Keyed by the tag oid read from the main connection but run on the UUT connection, so
            // tag oids in mach_tag_uuts must match those in the main schema's mach_tags.
            tagUutsStatement =
                uutConnection.prepareStatement("SELECT ur.rev_number, ur.description, u.space, u.uut_name FROM "
                                               + uutSchema
                                               + "mach_tag_uuts tu, "
                                               + uutSchema
                                               + "mach_uut_revs ur, "
                                               + uutSchema
                                               + "mach_uuts u"
                                               + " WHERE tu.tag_oid = ? "
                                               + " AND tu.uut_rev_oid = ur.uut_rev_oid "
                                               + " AND ur.uut_oid = u.uut_oid"
                                               + " ORDER BY u.space, u.uut_name, ur.rev_number");
            // Joins each unit to its quantity type so the type's name, not its oid, is returned.
            unitsStatement =
                connection.prepareStatement("SELECT u.name, u.description, quantity_type"
                                            + " FROM "
                                            + schema
                                            + "mach_units u, "
                                            + schema
                                            + "mach_quantity_types q"
                                            + " WHERE u.space = ? "
                                            + " AND  u.quantity_type_oid = q.quantity_type_oid"
                                            + " ORDER BY u.name");

            // Returns one row per component of the UUT revision; revision-level columns such as
            // description, release status, baseline and revision oid repeat on every row.
            uutComponentsStatement =
                uutConnection.prepareStatement("SELECT ur.description, component_name, ur.uut_rev_oid,"
                                               + " urc.module_name, urc.operation,"
                                               + " urc.description, u.description, ur.release_status,"
                                               + " ur.baseline FROM "
                                               + uutSchema
                                               + "mach_uuts u, "
                                               + uutSchema
                                               + "mach_uut_revs ur, "
                                               + uutSchema
                                               + "mach_uut_rev_components urc"
                                               + " WHERE u.space = ? and uut_name = ?"
                                               + " and ur.rev_number = ? and u.uut_oid = ur.uut_oid "
                                               + " and ur.uut_rev_oid = urc.uut_rev_oid"
                                               + " ORDER BY rev_number");
            // Aggregates of one UUT revision, looked up by the revision oid found by the
            // components query.
            uutAggregatesStatement =
                uutConnection.prepareStatement("SELECT aggregate_name, aggregate_expression,"
                                               + " operation, a.description, ordering FROM "
                                               + uutSchema
                                               + "mach_uut_rev_aggregates a"
                                               + " WHERE a.uut_rev_oid = ? ORDER BY ordering, aggregate_name");
            // Expressions of one UUT revision, including unit and quantity type as stored text.
            uutExpressionsStatement =
                uutConnection.prepareStatement("SELECT external_name, expression,"
                                               + " operation, description, unit, quantity_type FROM "
                                               + uutSchema
                                               + "mach_uut_rev_expressions ure"
                                               + " WHERE uut_rev_oid = ?");
            // Connections of one UUT revision between component ports, with optional state names
            // at either end.
            uutTopologyStatement =
                uutConnection.prepareStatement("SELECT operation, description, from_component,"
                                               + " from_port_name, from_state_name, "
                                               + "  to_component, "
                                               + "  to_port_name, "
                                               + "  to_state_name FROM "
                                               + uutSchema
                                               + "mach_uut_rev_topologies urt"
                                               + " WHERE uut_rev_oid = ?");
            // Follows tag, tag packages, package revisions, module revisions and modules to
            // component records. Components are joined by module oid, not module revision, so
            // every component record of each tagged module is returned whatever its revision;
            // ordered by module and then virtual component name.
            moduleComponentsByTagStatement =
                connection.prepareStatement("SELECT components.module_component_name, "
                                            + "modules.module_name, "
                                            + "modules.space, "
                                            + "components.rev_number, "
                                            + "components.description, "
                                            + "components.virtual_component_name from "
                                            + schema
                                            + "mach_module_components components, "
                                            + schema
                                            + "mach_module_revs module_revs, "
                                            + schema
                                            + "mach_package_revs package_revs, "
                                            + schema
                                            + "mach_tag_packages tag_packages, "
                                            + schema
                                            + "mach_tags tags, "
                                            + schema
                                            + "mach_modules modules where "
                                            + "tags.tag_oid = "
                                            + "tag_packages.tag_oid and "
                                            + "tag_packages.package_rev_oid = "
                                            + "package_revs.package_rev_oid and "
                                            + "package_revs.module_rev_oid = "
                                            + "module_revs.module_rev_oid and "
                                            + "module_revs.module_oid = "
                                            + "components.module_oid and "
                                            + "modules.module_oid = "
                                            + "module_revs.module_oid and "
                                            + "tags.space = ? "
                                            + "and tags.tag_name = ? order by "
                                            + "components.module_oid, "
                                            + "components.virtual_component_name");
            // Builds each result as space, name and revision joined by dots using SQL
            // concatenation. Only UUTs in space 'Mach' whose highest revision overall is released
            // are listed; if the newest revision is not released, the UUT is left out, not
            // replaced by an older released one.
            machLatestReleasedUUTs =
                uutConnection.prepareStatement("SELECT space || '.' || uut_name || '.' || rev_number "
                                               + "FROM "
                                               + uutSchema
                                               + "mach_uuts uuts, "
                                               + uutSchema
                                               + "mach_uut_revs revs "
                                               + "WHERE uuts.uut_oid = revs.uut_oid "
                                               + "and release_status = 'Released' "
                                               + "and space = 'Mach' "
                                               + "and rev_number = (SELECT max(rev_number) "
                                               + "FROM "
                                               + uutSchema
                                               + "mach_uut_revs WHERE uut_oid = revs.uut_oid)"
                                               + "ORDER BY 1");
            // Returns the stored layout for one UUT revision given its space, name and revision
            // number.
            machUutLayout =
                uutConnection.prepareStatement("select uut_layout from "
                                               + uutSchema
                                               + "mach_uut_rev_layout layout, "
                                               + uutSchema
                                               + "mach_uuts uuts, "
                                               + uutSchema
                                               + "mach_uut_revs revs where uuts.uut_oid = "
                                               + "revs.uut_oid and "
                                               + "revs.uut_rev_oid = layout.uut_rev_oid and "
                                               + "uuts.space = ? and "
                                               + "uuts.uut_name = ? and revs.rev_number = ?");
        }
        catch (SQLException e) {
            // Any failure stops preparation at that statement, so the statements after it stay
            // unset; the stack trace is printed before the wrapped exception is thrown.
            e.printStackTrace();
            throw new MachRuntimeException("Database error setting up Mach database configurations.", e);
        }
    }

    @Override
    public List<String> getMachLatestReleasedUUTs() {
        try {
            ResultSet rs = machLatestReleasedUUTs.executeQuery();
            List<String> list = new ArrayList<>();
            while (rs.next()) {
                list.add(rs.getString(1));
            }
            return list;
        }
        catch (SQLException e) {
            throw new MachRuntimeException("Database error inputting Mach latest released UUTs.", e);
        }
    }

    @Override
    public ModuleComponents getModuleComponents(String space, String name, int revision) {
        // The identity comes from the arguments, so a component with no rows at all still comes
        // back with space, name and revision set and empty lists.
        ModuleComponents moduleComponents = new ModuleComponents();
        moduleComponents.setSpace(space);
        moduleComponents.setName(name);
        moduleComponents.setRevision(revision);
        try {
            moduleComponentsStatement.setString(1, name);
            moduleComponentsStatement.setInt(2, revision);
            ResultSet rs = moduleComponentsStatement.executeQuery();
            // Stays null until the first row with a name type arrives; the empty nameType means no
            // group has started yet.
            OperationAccumulator oa = null;
            String nameType = "";
            NameSet nameSet = null;
            Set<String> externalNames = new HashSet<>();
            while (rs.next()) {
                // These columns are component-level values repeated on each row. They are set
                // before the null check so a component whose only row has no name type still gets
                // its description, module name and virtual component name.
                moduleComponents.setDescription(rs.getString(6));
                moduleComponents.setModuleName(rs.getString(7));
                moduleComponents.setVirtualComponentName(rs.getString(8));

                // A null name type ends the scan at once, and any group already being built is
                // flushed after the loop.
                if (rs.getString(3) == null) {
                    break;
                } // no elements
                // Rows are grouped by name type. Whenever the type changes, the finished group is
                // flushed into its list and a fresh accumulator starts. The query orders by
                // name type first, so each name type forms one group. Within it, rows follow
                // operation order, so deletes and changes apply to the names added before them.
                if (!nameType.equals(rs.getString(3).trim())) {
                    // An empty nameType means this is the first group, so there is nothing to
                    // flush yet.
                    if (!nameType.isEmpty()) {
                        setModuleComponentsList(nameType, moduleComponents, oa);
                    }
                    oa = new OperationAccumulator();
                    // The trimmed code is used for the comparison, so trailing spaces in a stored
                    // code do not split one group into two.
                    nameType = rs.getString(3).trim();
                }
                // Each row becomes its own NameSet, keyed by internal name. For example, rows "A
                // a", "A b", "D a" in one type leave only b.
                nameSet = new NameSet();
                nameSet.setInternalName(rs.getString(1));
                nameSet.setExternalName(rs.getString(2));
                nameSet.setDescription(rs.getString(5));
                nameSet.setNameType(rs.getString(3).trim());

                if (nameType.equals("C") || nameType.equals("CN") || nameType.equals("P")) {
                    externalNames.add(nameSet.getExternalName());
                }

                // Column 4 is the operation code; a code other than A, C or D makes the
                // accumulator throw and ends the whole read.
                oa.add(nameSet.getInternalName(), nameSet, rs.getString(4));
            }
            rs.close();
            // Flushes the last group. When no row had a name type, nameType is still empty,
            // setModuleComponentsList returns at its fallback branch, and the null accumulator is
            // never touched.
            setModuleComponentsList(nameType, moduleComponents, oa);
            return moduleComponents;
        }
        catch (SQLException e) {
            throw new MachRuntimeException("Database error inputting units.", e);
        }
    }

    /**
     * Maps type code P to parameters, C and CN both to channels, Q to quantity types and U to
     * units; rows of any other code are dropped. It appends rather than replaces, so because C and
     * CN groups each have their own accumulator, an internal name present in both shows up twice
     * in channels.
     */
    private void setModuleComponentsList(String nameType, ModuleComponents moduleComponents, OperationAccumulator oa) {
        List<NameSet> names = null;
        if (nameType.equals("P")) {
            names = moduleComponents.getParameters();
        } else if (nameType.equals("C") || nameType.equals("CN")) {
            names = moduleComponents.getChannels();
        } else if (nameType.equals("Q")) {
            names = moduleComponents.getQuantityTypes();
        } else if (nameType.equals("U")) {
            names = moduleComponents.getUnits();
        } else {
            return;
        }
        // The values come from a HashMap, so the list order does not follow the query order.
        for (Object o : oa.getValues()) {
            names.add((NameSet) o);
        }
    }

    @Override
    public Module getModule(String space, String name, int revision) {
        Module module = new Module();
        module.setSpace(space);
        module.setName(name);
        module.setRevision(revision);
        try {
            modulesStatement.setString(1, space);
            modulesStatement.setString(2, name);
            modulesStatement.setInt(3, revision);
            ResultSet rs = modulesStatement.executeQuery();
            if (!rs.next()) {
                rs.close();
                // The miss is reported on standard error and null is returned, so callers must
                // handle a null module.
                System.err.println("Did not find module revision " + space + " " + name + " " + revision);
                return null;
            } else {
                module.setImplementingClassName(rs.getString(1));
                module.setReleaseStatus(rs.getString(2));
                module.setRevisionDescription(rs.getString(4));
                module.setDescription(rs.getString(8));
            }
            // The oid and base module columns are read before the result set is closed, since the
            // item and port queries need the oid.
            int moduleRevisionOid = rs.getInt(5);
            module.setBaseModuleSpace(rs.getString(6));
            module.setBaseModuleName(rs.getString(7));
            rs.close();
            moduleItemsStatement.setInt(1, moduleRevisionOid);
            rs = moduleItemsStatement.executeQuery();
            // Items are keyed by internal name, so a later C row replaces an item and a D row
            // removes it.
            OperationAccumulator oa = new OperationAccumulator();
            while (rs.next()) {
                Item item = new Item();
                item.setDescription(rs.getString(1));
                item.setInternalName(rs.getString(2));
                item.setQuantityType(rs.getString(3));
                item.setUnit(rs.getString(4));
                item.setType(rs.getString(5));
                item.setCalculationFlag(rs.getString(7));
                // Column 6 holds either an expression or a script interface: flag S sends it to
                // the script interface, and any other flag sends it to the expression.
                if (!item.getCalculationFlag().equals("S")) {
                    item.setExpression(rs.getString(6));
                } else {
                    item.setScriptInterface(rs.getString(6));
                }
                item.setAccessPermission(rs.getString(9));
                item.setScriptOid(rs.getInt(10));
                // getInt returns 0 for SQL NULL, so wasNull turns that 0 into null; a missing
                // script oid therefore reads as null, not 0.
                if (rs.wasNull()) {
                    item.setScriptOid(null);
                }
                oa.add(item.getInternalName(), item, rs.getString(8));
            }
            rs.close();
            List<Item> items = module.getItem();
            for (Object o : oa.getValues()) {
                items.add((Item) o);
            }
            modulePortsStatement.setInt(1, moduleRevisionOid);
            rs = modulePortsStatement.executeQuery();
            OperationAccumulator portOa = new OperationAccumulator();
            String portName = "";
            Port port = null;
            while (rs.next()) {
                // Only the first row of each run with the same port name builds a Port; later
                // adjacent rows with that name are skipped. A name that shows up again after a
                // different one builds a new Port, which replaces the earlier one under the same
                // key.
                if (!rs.getString(1).equals(portName)) {
                    port = new Port();
                    portName = rs.getString(1);
                    // The port is stored before its setters run; the accumulator holds the
                    // reference, so the values set below still reach the stored object.
                    portOa.add(portName, port, rs.getString(3));
                    port.setName(portName);
                    port.setDescription(rs.getString(2));
                    port.setSpace(rs.getString(4));
                    port.setType(rs.getString(5));
                    port.setDirection(rs.getString(6));
                    port.setAssociatedInPortName(rs.getString(7));
                    port.setInheritancePolicies(rs.getString(8));
                }
            }
            rs.close();
            List<Port> ports = module.getPort();
            for (Object o : portOa.getValues()) {
                ports.add((Port) o);
            }
            return module;
        }
        catch (SQLException e) {
            throw new MachRuntimeException("Database error inputting module.", e);
        }
    }

    @Override
    public PackageSet getPackageSet(String space, String name) {
        PackageSet packageSet = new PackageSet();
        packageSet.setSpace(space);
        packageSet.setName(name);
        try {
            packageSetPackagesStatement.setString(1, space);
            packageSetPackagesStatement.setString(2, name);
            ResultSet rs = packageSetPackagesStatement.executeQuery();
            // Packages are added to the list the package set returns, so that list must be the
            // set's own for the packages to appear in the result.
            List<com.britenor.mach.configs.package_set.Package> packages = packageSet.getPackage();
            while (rs.next()) {
                packageSet.setDescription(rs.getString(1));
                com.britenor.mach.configs.package_set.Package p = new com.britenor.mach.configs.package_set.Package();
                packages.add(p);
                p.setDescription(rs.getString(2));
                p.setSpace(rs.getString(3));
                p.setName(rs.getString(4));
            }
            rs.close();

            return packageSet;
        }
        catch (SQLException e) {
            throw new MachRuntimeException("Database error inputting units.", e);
        }
    }

    @Override
    public com.britenor.mach.configs.packages.Package getPackage(String space, String name, int revision) {
        com.britenor.mach.configs.packages.Package p = new com.britenor.mach.configs.packages.Package();
        p.setSpace(space);
        p.setName(name);
        p.setRevision(revision);
        try {
            OperationAccumulator oa = new OperationAccumulator();
            packageStatement.setString(1, space);
            packageStatement.setString(2, name);
            packageStatement.setInt(3, revision);
            ResultSet rs = packageStatement.executeQuery();
            while (rs.next()) {
                p.setDescription(rs.getString(8));
                com.britenor.mach.configs.packages.Module m = new com.britenor.mach.configs.packages.Module();
                m.setImplementingClassName(rs.getString(2));
                m.setRevision(rs.getInt(4));
                m.setName(rs.getString(5));
                m.setDescription(rs.getString(6));
                m.setSpace(rs.getString(7));
                // The key joins space, name and revision with "#", so each module revision is a
                // separate entry. For example, "A Mach#pump#3" then "D Mach#pump#3" leaves
                // nothing, while "A Mach#pump#3" and "A Mach#pump#4" keep both.
                oa.add(m.getSpace() + "#" + m.getName() + "#" + m.getRevision(), m, rs.getString(1));
            }
            rs.close();
            List<com.britenor.mach.configs.packages.Module> modules = p.getModule();
            for (Object o : oa.getValues()) {
                modules.add((com.britenor.mach.configs.packages.Module) o);
            }

            return p;
        }
        catch (SQLException e) {
            throw new MachRuntimeException("Database error inputting a package.", e);
        }
    }

    @Override
    public List<PortType> getPortTypes() {
        List<PortType> portTypes = new ArrayList<>();
        // -1 is the "no port type yet" marker, which assumes no stored oid equals -1.
        int oldPortTypeOid = -1;
        try {
            ResultSet rs = portTypeStatesStatement.executeQuery();
            PortType portType = null;
            List<State> states = null;
            // Maps port type oid to the object built for it, so the second pass can find it
            // without depending on the order of the first.
            Map<Integer, PortType> portMaps = new HashMap<>();
            while (rs.next()) {
                // A change of oid starts a new port type, so rows of one oid must be consecutive;
                // if an oid came back later, a second PortType would be created and the map would
                // point to the newer one.
                if (oldPortTypeOid != rs.getInt(7)) {
                    oldPortTypeOid = rs.getInt(7);
                    portType = new PortType();
                    portMaps.put(rs.getInt(7), portType);

                    portTypes.add(portType);
                    states = portType.getState();
                    portType.setSpace(rs.getString(5));
                    portType.setName(rs.getString(6));
                    portType.setDescription(rs.getString(1));
                    portType.setCategory(rs.getString(8));
                    portType.setImplementingClassName(rs.getString(9));
                }
                // Every row is one state of the current port type.
                State state = new State();
                states.add(state);
                state.setDescription(rs.getString(2));
                state.setName(rs.getString(3));
                state.setQuantityType(rs.getString(4));
            }
            rs.close();

            rs = portTypePropertiesStatement.executeQuery();
            portType = null;
            List<Property> properties = null;
            // The marker is reset so the first property row always starts a new run.
            oldPortTypeOid = -1;
            while (rs.next()) {
                if (oldPortTypeOid != rs.getInt(1)) {
                    oldPortTypeOid = rs.getInt(1);
                    // Properties of an oid with no entry in the map go into a new list that is
                    // then discarded, so properties of port types without states are silently
                    // dropped.
                    properties = portMaps.containsKey(rs.getInt(1)) ? portMaps.get(rs.getInt(1)).getProperty()
                                                                    : new ArrayList<Property>();
                }
                Property property = new Property();
                properties.add(property);
                property.setDescription(rs.getString(2));
                property.setName(rs.getString(3));
                property.setQuantityType(rs.getString(4));
            }
            rs.close();

            return portTypes;
        }
        catch (SQLException e) {
            throw new MachRuntimeException("Database error inputting units.", e);
        }
    }

    @Override
    public QuantityTypes getQuantityTypes(String space) {
        QuantityTypes quantityTypes = new QuantityTypes();
        quantityTypes.setSpace(space);
        List<QuantityType> quantityTypeList = quantityTypes.getQuantityType();
        try {
            quantityTypesStatement.setString(1, space);
            ResultSet rs = quantityTypesStatement.executeQuery();
            while (rs.next()) {
                QuantityType quantityType = new QuantityType();
                quantityTypeList.add(quantityType);
                quantityType.setName(rs.getString(1));
                quantityType.setDescription(rs.getString(2));
                quantityType.setLengthPower(rs.getString(3));
                quantityType.setMassPower(rs.getString(4));
                quantityType.setTimePower(rs.getString(5));
                quantityType.setCurrentPower(rs.getString(6));
                quantityType.setTemperaturePower(rs.getString(7));
                quantityType.setSubstancePower(rs.getString(8));
                quantityType.setLuminousPower(rs.getString(9));
            }
            rs.close();
            return quantityTypes;
        }
        catch (SQLException e) {
            throw new MachRuntimeException("Database error inputting quantity types.", e);
        }
    }

    @Override
    public Tag getTag(String space, String name) {
        Tag tag = new Tag();
        tag.setSpace(space);
        tag.setName(name);
        try {
            tagPackagesStatement.setString(1, space);
            tagPackagesStatement.setString(2, name);
            ResultSet rs = tagPackagesStatement.executeQuery();
            List<com.britenor.mach.configs.tag.Package> packages = tag.getPackage();
            // The oid only comes from package rows, so a tag that exists but has no packages is
            // treated the same as a missing one.
            int tagOid = -1;
            while (rs.next()) {
                tag.setDescription(rs.getString(1));
                tagOid = rs.getInt(6);
                com.britenor.mach.configs.tag.Package p = new com.britenor.mach.configs.tag.Package();
                packages.add(p);
                p.setRevision(rs.getInt(2));
                p.setDescription(rs.getString(3));
                p.setSpace(rs.getString(4));
                p.setName(rs.getString(5));
                p.setOrdering(rs.getInt(7));
            }
            rs.close();

            if (tagOid == -1) {
                // Returning null here means the UUT query is never run for a tag without packages.
                return null;
            } // tag not found

            tagUutsStatement.setInt(1, tagOid);
            rs = tagUutsStatement.executeQuery();
            List<Uut> uuts = tag.getUut();
            while (rs.next()) {
                Uut uut = new Uut();
                uuts.add(uut);
                uut.setRevision(rs.getInt(1));
                uut.setDescription(rs.getString(2));
                uut.setSpace(rs.getString(3));
                uut.setName(rs.getString(4));
            }
            rs.close();

            return tag;
        }
        catch (SQLException e) {
            throw new MachRuntimeException("Database error inputting units.", e);
        }
    }

    @Override
    public Units getUnits(String space) {
        Units units = new Units();
        List<Unit> unitList = units.getUnit();
        units.setSpace(space);
        try {
            unitsStatement.setString(1, space);
            ResultSet rs = unitsStatement.executeQuery();
            while (rs.next()) {
                Unit unit = new Unit();
                unitList.add(unit);
                unit.setName(rs.getString(1));
                unit.setDescription(rs.getString(2));
                unit.setQuantityType(rs.getString(3));
            }
            rs.close();
            return units;
        }
        catch (SQLException e) {
            throw new MachRuntimeException("Database error inputting units.", e);
        }
    }

    @Override
    public com.britenor.mach.configs.uut.Uut getUut(String space, String name, int revision) {
        com.britenor.mach.configs.uut.Uut uut = new com.britenor.mach.configs.uut.Uut();
        uut.setSpace(space);
        uut.setName(name);
        uut.setRevision(revision);
        try {
            uutComponentsStatement.setString(1, space);
            uutComponentsStatement.setString(2, name);
            uutComponentsStatement.setInt(3, revision);
            ResultSet rs = uutComponentsStatement.executeQuery();
            OperationAccumulator oa = new OperationAccumulator();
            // Stays -1 when no component row matches; the three later queries then run with -1 and
            // find nothing unless some revision oid is -1, so the result has empty lists.
            int uutRevisionOid = -1;
            while (rs.next()) {
                Component component = new Component();
                uutRevisionOid = rs.getInt(3);
                uut.setRevisionDescription(rs.getString(1));
                uut.setDescription(rs.getString(7));
                component.setComponentName(rs.getString(2));
                component.setDescription(rs.getString(6));
                component.setModuleName(rs.getString(4));
                // Components are keyed by name, with column 5 as the operation code.
                oa.add(component.getComponentName(), component, rs.getString(5));
                uut.setReleaseStatus(rs.getString(8));
                uut.setBaseline(rs.getString(9));
            }
            rs.close();
            List<Component> components = uut.getComponent();
            for (Object o : oa.getValues()) {
                components.add((Component) o);
            }

            uutAggregatesStatement.setInt(1, uutRevisionOid);
            rs = uutAggregatesStatement.executeQuery();
            oa = new OperationAccumulator();
            while (rs.next()) {
                Aggregate aggregate = new Aggregate();
                aggregate.setName(rs.getString(1));
                aggregate.setExpression(rs.getString(2));
                aggregate.setDescription(rs.getString(4));
                aggregate.setOrdering(rs.getInt(5));
                oa.add(aggregate.getName(), aggregate, rs.getString(3));
            }
            rs.close();
            List<Aggregate> aggregates = uut.getAggregate();
            for (Object o : oa.getValues()) {
                aggregates.add((Aggregate) o);
            }
            // The accumulator returns values in HashMap order, so the ORDER BY in the query is
            // lost and the ordering field is sorted again here; aggregates with equal ordering
            // stay in the order the map gave them.
            Collections.sort(aggregates, new Comparator<Aggregate>() {
                @Override
                public int compare(Aggregate a1, Aggregate a2) {
                    return a1.getOrdering().compareTo(a2.getOrdering());
                }
            });

            uutExpressionsStatement.setInt(1, uutRevisionOid);
            rs = uutExpressionsStatement.executeQuery();
            oa = new OperationAccumulator();
            while (rs.next()) {
                UutExpression expression = new UutExpression();
                expression.setExternalName(rs.getString(1));
                expression.setExpression(rs.getString(2));
                expression.setDescription(rs.getString(4));
                expression.setUnit(rs.getString(5));
                expression.setQuantityType(rs.getString(6));
                // Expressions are keyed by external name, so a later row for the same name
                // replaces or deletes the earlier one.
                oa.add(expression.getExternalName(), expression, rs.getString(3));
            }
            rs.close();
            List<UutExpression> expressions = uut.getUutExpression();
            for (Object o : oa.getValues()) {
                expressions.add((UutExpression) o);
            }

            uutTopologyStatement.setInt(1, uutRevisionOid);
            rs = uutTopologyStatement.executeQuery();
            oa = new OperationAccumulator();
            while (rs.next()) {
                Topology topology = new Topology();
                topology.setDescription(rs.getString(2));
                topology.setFromComponent(rs.getString(3));
                topology.setFromPortName(rs.getString(4));
                topology.setFromStateName(rs.getString(5));
                topology.setToComponent(rs.getString(6));
                topology.setToPortName(rs.getString(7));
                topology.setToStateName(rs.getString(8));
                // Topology rows are keyed by their endpoints, so a C or D row affects the
                // connection with the same endpoints and states.
                oa.add(getKey(topology), topology, rs.getString(1));
            }
            rs.close();
            List<Topology> topologies = uut.getTopology();
            for (Object o : oa.getValues()) {
                topologies.add((Topology) o);
            }

            return uut;
        }
        catch (SQLException e) {
            throw new MachRuntimeException("Database error inputting uut.", e);
        }
    }

    /**
     * Joins the endpoint fields with "#", adding a state only when it is non-null. For example,
     * from pump/out with no state to tank/in with state level gives "pump#out#tank#in#level".
     */
    private String getKey(Topology t) {
        StringBuilder sb = new StringBuilder();
        sb.append(t.getFromComponent()).append("#").append(t.getFromPortName()).append("#");
        if (t.getFromStateName() != null) {
            sb.append(t.getFromStateName()).append("#");
        }
        sb.append(t.getToComponent()).append("#").append(t.getToPortName());
        if (t.getToStateName() != null) {
            sb.append("#").append(t.getToStateName());
        }
        return sb.toString();
    }

    /**
     * Holds values in a map keyed by name, applying add, change and delete operations in order
     */
    private static class OperationAccumulator {
        /**
         * A later put for an existing key replaces its value, so A and C act the same; the HashMap
         * keeps no insertion order.
         */
        private Map<Object, Object> mapper = new HashMap<Object, Object>();

        OperationAccumulator() {
        }

        /**
         * D removes the key even if it is absent, A and C store the value, and any other code,
         * including one with spaces around it, throws. A null code throws a NullPointerException
         * from equals. For example, "A k v1", "C k v2" leaves v2; adding "D k" leaves nothing.
         */
        void add(Object key, Object value, String operation) {
            if (operation.equals("D")) {
                mapper.remove(key);
            } else if (operation.equals("A") || operation.equals("C")) {
                mapper.put(key, value);
            } else {
                throw new MachRuntimeException("Invalid operation code: " + operation);
            }
        }

        /**
         * Returns the map's own values view, which callers only iterate over.
         */
        Collection<Object> getValues() {
            return mapper.values();
        }
    }

    @Override
    public ModuleComponents findModuleComponents(String componentName, Module module) {
        try {
            findModuleComponentsStatement.setString(1, module.getSpace());
            findModuleComponentsStatement.setString(2, module.getName());
            findModuleComponentsStatement.setInt(3, module.getRevision());
            ResultSet rs = findModuleComponentsStatement.executeQuery();
            int revision = -1;
            String moduleComponentName = null;
            while (rs.next()) {
                String virtualComponentName = rs.getString(3);
                // Rows come in ascending revision, so each compatible match overwrites the
                // previous one and the last match is the highest revision.
                if (mediator.getConfigurator().getInstanceConfigure().isComponentNamesCompatible(virtualComponentName,
                                                                                                 componentName)) {
                    moduleComponentName = rs.getString(1);
                    revision = rs.getInt(2);
                }
            }
            rs.close();
            // -1 means no record was compatible, so null is returned without loading anything.
            if (revision == -1) {
                return null;
            } else {
                return getModuleComponents(module.getSpace(), moduleComponentName, revision);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw new MachRuntimeException("Database error setting up Mach database configurations.", e);
        }
    }

    @Override
    public List<ModuleComponents> getModuleComponentsByTag(Tag tag) {
        List<ModuleComponents> list = new ArrayList<>();
        try {
            moduleComponentsByTagStatement.setString(1, tag.getSpace());
            moduleComponentsByTagStatement.setString(2, tag.getName());
            ResultSet rs = moduleComponentsByTagStatement.executeQuery();
            while (rs.next()) {
                String name = rs.getString(1);
                String moduleName = rs.getString(2);
                String space = rs.getString(3);
                Integer revision = rs.getInt(4);
                String description = rs.getString(5);
                String virtualComponentName = rs.getString(6);
                // getModuleComponents runs its own statement, so the result set of this loop is
                // still open while it runs.
                ModuleComponents mc = getModuleComponents(space, name, revision);
                mc.setModuleName(moduleName);
                mc.setDescription(description);
                mc.setVirtualComponentName(virtualComponentName);
                list.add(mc);
            }
            rs.close();
            return list;
        }
        catch (SQLException e) {
            throw new MachRuntimeException("Database error retrieving all modules by tag.", e);
        }
    }

    @Override
    public String getMachUUTLayout(String uutName) {
        try {
            String[] split = uutName.split("\\.");
            machUutLayout.setString(1, split[0]);
            machUutLayout.setString(2, split[1]);
            machUutLayout.setLong(3, Long.parseLong(split[2]));
            ResultSet rs = machUutLayout.executeQuery();
            // Only the first matching row's layout is returned.
            if (rs.next()) {
                return rs.getString(1);
            }
            rs.close();
        }
        catch (Exception ex) {
            // Every exception is printed and swallowed, including too few parts, a revision that
            // is not a number, and SQL errors, so the caller only sees null.
            ex.printStackTrace();
        }
        // Null covers both a revision with no stored layout and any failure above.
        return null;
    }

}
