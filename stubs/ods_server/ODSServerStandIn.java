// A plain stand-in for a real ASAM ODS server, which can't be had here. It serves one measurement,
// read from a CSV file (line 1 the column names, line 2 their units, then one line per row), and
// answers only what MachODSServer and its clients call: AoFactory, AoSession, ApplicationStructure,
// ApplicationElement, BaseStructure, BaseElement, BaseRelation, BaseAttribute, the measurement
// instance, its ValueMatrix and Columns, and the destroy of its iterators, value matrices and
// columns. Any other operation raises AoException AO_NOT_IMPLEMENTED. A session is opened only for the authentication
// string given on the command line. The ORB arguments and the naming entry are those of
// com.britenor.mach.ods.database_args in the mach_properties file ([4] the initial reference of
// the naming service, [5] and [6] the id and kind of the factory's entry).
//
//   java -Dmach_properties=<file> ods_server.ODSServerStandIn <measurement CSV> <authentication>
package ods_server;

import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.asam.ods.AoException;
import org.asam.ods.AoFactoryOperations;
import org.asam.ods.AoSession;
import org.asam.ods.AoSessionHelper;
import org.asam.ods.AoSessionOperations;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationElementHelper;
import org.asam.ods.ApplicationElementOperations;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.ApplicationStructureHelper;
import org.asam.ods.ApplicationStructureOperations;
import org.asam.ods.BaseAttribute;
import org.asam.ods.BaseAttributeHelper;
import org.asam.ods.BaseAttributeOperations;
import org.asam.ods.BaseElement;
import org.asam.ods.BaseElementHelper;
import org.asam.ods.BaseElementOperations;
import org.asam.ods.BaseRelation;
import org.asam.ods.BaseRelationHelper;
import org.asam.ods.BaseRelationOperations;
import org.asam.ods.BaseStructure;
import org.asam.ods.BaseStructureHelper;
import org.asam.ods.BaseStructureOperations;
import org.asam.ods.Column;
import org.asam.ods.ColumnHelper;
import org.asam.ods.ColumnOperations;
import org.asam.ods.ErrorCode;
import org.asam.ods.InstanceElement;
import org.asam.ods.InstanceElementIterator;
import org.asam.ods.InstanceElementIteratorHelper;
import org.asam.ods.InstanceElementIteratorOperations;
import org.asam.ods.Measurement;
import org.asam.ods.MeasurementHelper;
import org.asam.ods.MeasurementOperations;
import org.asam.ods.SeverityFlag;
import org.asam.ods.TS_UnionSeq;
import org.asam.ods.TS_ValueSeq;
import org.asam.ods.T_LONGLONG;
import org.asam.ods.ValueMatrix;
import org.asam.ods.ValueMatrixHelper;
import org.asam.ods.ValueMatrixOperations;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Loads the mach_properties file, starts an ORB with the configured arguments and activates the
 * root POA. It then serves a factory built from the CSV and the authentication string, binds that
 * factory in the naming service and blocks in orb.run. Every served object goes through serve,
 * which wraps a plain Java object in a dynamic proxy of an ODS operations interface and hands it
 * to the matching POATie class, so each operation is answered by the public method of that object
 * with the same name and parameters. A client walks from the factory to a session, the application
 * structure, the one element, its one instance, a value matrix and its columns, and all of them
 * read the same MeasurementData. Base elements are made once per type and kept in a static map
 * shared by every session; most other references are made afresh on each call. Closing a session
 * only sets a flag, which getApplicationStructure, getBaseStructure and Structure.getSession
 * check, and objects already handed out keep answering.
 */
public class ODSServerStandIn {
    private static POA poa;

    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(System.getProperty("mach_properties"))) {
            properties.load(in);
        }
        String[] databaseArgs = properties.getProperty("com.britenor.mach.ods.database_args").split(",");
        List<String> lines = Files.readAllLines(Paths.get(args[0]));
        String name = Paths.get(args[0]).getFileName().toString().replaceFirst("\\.csv$", "");

        ORB orb = ORB.init(databaseArgs, null);
        poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        org.omg.CORBA.Object factory = serve(AoFactoryOperations.class, new Factory(args[1], new MeasurementData(name, lines)));
        NamingContextExtHelper.narrow(orb.resolve_initial_references(databaseArgs[4]))
            .rebind(new NameComponent[] { new NameComponent(databaseArgs[5], databaseArgs[6]) }, factory);
        System.out.println("ODS stand-in ready: measurement " + name);
        orb.run();
    }

    /**
     * Activates a servant for the ODS interface whose operations are given: each operation goes to
     * the public method of the same name and parameters of the target, or raises AO_NOT_IMPLEMENTED.
     */
    static org.omg.CORBA.Object serve(Class<?> operations, Object target) throws Exception {
        Object delegate = Proxy.newProxyInstance(operations.getClassLoader(), new Class<?>[] { operations }, (proxy, method, args) -> {
            Method own;
            try {
                own = target.getClass().getMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                throw error(ErrorCode.AO_NOT_IMPLEMENTED, method.getName() + " is not served by the ODS stand-in");
            }
            try {
                return own.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
        Class<?> tie = Class.forName(operations.getName().replaceFirst("Operations$", "POATie"));
        return poa.servant_to_reference((Servant) tie.getConstructor(operations).newInstance(delegate));
    }

    static AoException error(ErrorCode code, String reason) {
        return new AoException(code, SeverityFlag.ERROR, 0, reason);
    }

    /** ODS name patterns: * any characters, ? one. */
    static boolean matches(String pattern, String name) {
        return name.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
    }

    /** The measurement read from the CSV file: column names, units and values by column. */
    static class MeasurementData {
        final String name;
        final String[] columns;
        final String[] units;
        final double[][] values;

        MeasurementData(String name, List<String> lines) {
            this.name = name;
            columns = lines.get(0).split(",");
            units = lines.get(1).split(",");
            List<String> rows = new ArrayList<>(lines.subList(2, lines.size()));
            rows.removeIf(String::isBlank);
            values = new double[columns.length][rows.size()];
            for (int r = 0; r < rows.size(); r++) {
                String[] fields = rows.get(r).split(",");
                for (int c = 0; c < columns.length; c++)
                    values[c][r] = Double.parseDouble(fields[c].trim());
            }
        }
    }

    public static class Factory {
        private final String authentication;
        private final MeasurementData data;

        Factory(String authentication, MeasurementData data) {
            this.authentication = authentication;
            this.data = data;
        }

        public String getInterfaceVersion() { return "V5.3.1"; }
        public String getName() { return "ODS stand-in"; }
        public String getType() { return "ASAM ODS stand-in"; }
        public String getDescription() { return "Plain ASAM ODS stand-in serving one measurement"; }

        public AoSession newSession(String auth) throws Exception {
            if (!authentication.equals(auth))
                throw error(ErrorCode.AO_CONNECT_REFUSED, "Authentication refused");
            return AoSessionHelper.narrow(serve(AoSessionOperations.class, new Session(data)));
        }
    }

    public static class Session {
        private final Structure structure;
        private boolean open = true;

        Session(MeasurementData data) {
            structure = new Structure(this, data);
        }

        private void checkOpen() throws AoException {
            if (!open) throw error(ErrorCode.AO_SESSION_NOT_ACTIVE, "Session is closed");
        }

        public ApplicationStructure getApplicationStructure() throws Exception {
            checkOpen();
            return ApplicationStructureHelper.narrow(serve(ApplicationStructureOperations.class, structure));
        }

        public BaseStructure getBaseStructure() throws Exception {
            checkOpen();
            return BaseStructureHelper.narrow(serve(BaseStructureOperations.class, new Base()));
        }

        public String getName() { return "ODS stand-in session"; }
        public void close() { open = false; }
    }

    /**
     * The base model: the base types of the elements that the stand-in and the proxy offer, and the
     * relations between them (from type, relation name, to type).
     */
    public static class Base {
        static final List<String> TYPES = Arrays.asList("AoMeasurement", "AoMeasurementQuantity", "AoSubmatrix", "AoLocalColumn");
        static final String[][] RELATIONS = { { "AoMeasurement", "submatrices", "AoSubmatrix" },
            { "AoMeasurement", "measurement_quantities", "AoMeasurementQuantity" },
            { "AoMeasurementQuantity", "measurement", "AoMeasurement" }, { "AoMeasurementQuantity", "local_columns", "AoLocalColumn" },
            { "AoSubmatrix", "measurement", "AoMeasurement" }, { "AoSubmatrix", "local_columns", "AoLocalColumn" },
            { "AoLocalColumn", "submatrix", "AoSubmatrix" }, { "AoLocalColumn", "measurement_quantity", "AoMeasurementQuantity" } };

        private static final Map<String, BaseElement> ELEMENTS = new HashMap<>();

        /** One object for each type, as a server keeps its base model. */
        public BaseElement getElementByType(String type) throws Exception {
            if (!TYPES.contains(type)) throw error(ErrorCode.AO_INVALID_BASETYPE, type);
            synchronized (ELEMENTS) {
                if (!ELEMENTS.containsKey(type))
                    ELEMENTS.put(type, BaseElementHelper.narrow(serve(BaseElementOperations.class, new BaseType(type))));
                return ELEMENTS.get(type);
            }
        }
    }

    public static class BaseType {
        private final String type;

        BaseType(String type) { this.type = type; }

        public String getType() { return type; }

        public BaseRelation[] getAllRelations() throws Exception {
            List<BaseRelation> list = new ArrayList<>();
            for (String[] r : Base.RELATIONS)
                if (r[0].equals(type)) list.add(BaseRelationHelper.narrow(serve(BaseRelationOperations.class, new BaseLink(r[1], r[0], r[2]))));
            return list.toArray(new BaseRelation[0]);
        }

        /** Every base element has the attributes id and name. */
        public BaseAttribute[] getAttributes(String pattern) throws Exception {
            List<BaseAttribute> list = new ArrayList<>();
            for (String name : new String[] { "id", "name" })
                if (matches(pattern, name)) list.add(BaseAttributeHelper.narrow(serve(BaseAttributeOperations.class, new BaseField(name, type))));
            return list.toArray(new BaseAttribute[0]);
        }
    }

    public static class BaseField {
        private final String name;
        private final String type;

        BaseField(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() { return name; }
        public BaseElement getBaseElement() throws Exception { return new Base().getElementByType(type); }
    }

    public static class BaseLink {
        private final String name;
        private final String from;
        private final String to;

        BaseLink(String name, String from, String to) {
            this.name = name;
            this.from = from;
            this.to = to;
        }

        public String getRelationName() { return name; }
        public BaseElement getElem1() throws Exception { return new Base().getElementByType(from); }
        public BaseElement getElem2() throws Exception { return new Base().getElementByType(to); }
    }

    /** The application model: one element, Measurement (AoMeasurement), with one instance. */
    public static class Structure {
        private final Session session;
        private final Element measurement;

        Structure(Session session, MeasurementData data) {
            this.session = session;
            measurement = new Element(new T_LONGLONG(0, 1), "Measurement", "AoMeasurement", data);
        }

        public ApplicationElement[] getElements(String pattern) throws Exception {
            return matches(pattern, measurement.name) ? new ApplicationElement[] { measurement.reference() } : new ApplicationElement[0];
        }

        public ApplicationElement[] getElementsByBaseType(String pattern) throws Exception {
            return matches(pattern, measurement.type) ? new ApplicationElement[] { measurement.reference() } : new ApplicationElement[0];
        }

        public AoSession getSession() throws Exception {
            session.checkOpen();
            return AoSessionHelper.narrow(serve(AoSessionOperations.class, session));
        }
    }

    public static class Element {
        private final T_LONGLONG id;
        private final String name;
        private final String type;
        private final Instance instance;

        Element(T_LONGLONG id, String name, String type, MeasurementData data) {
            this.id = id;
            this.name = name;
            this.type = type;
            instance = new Instance(new T_LONGLONG(0, 1), data);
        }

        ApplicationElement reference() throws Exception {
            return ApplicationElementHelper.narrow(serve(ApplicationElementOperations.class, this));
        }

        public T_LONGLONG getId() { return id; }
        public String getName() { return name; }
        public BaseElement getBaseElement() throws Exception { return new Base().getElementByType(type); }

        public InstanceElementIterator getInstances(String pattern) throws Exception {
            List<InstanceElement> list = new ArrayList<>();
            if (matches(pattern, instance.data.name)) list.add(instance.reference());
            return InstanceElementIteratorHelper.narrow(serve(InstanceElementIteratorOperations.class, new Instances(list)));
        }

        public InstanceElement getInstanceById(T_LONGLONG ieId) throws Exception {
            if (ieId.high != instance.id.high || ieId.low != instance.id.low)
                throw error(ErrorCode.AO_NOT_FOUND, "No instance " + ieId.high + "-" + ieId.low);
            return instance.reference();
        }
    }

    public static class Instances {
        private final List<InstanceElement> list;
        private int next;

        Instances(List<InstanceElement> list) { this.list = list; }

        public int getCount() { return list.size(); }
        public InstanceElement nextOne() { return next < list.size() ? list.get(next++) : null; }

        public InstanceElement[] nextN(int how_many) {
            int end = Math.min(list.size(), next + how_many);
            InstanceElement[] result = list.subList(next, end).toArray(new InstanceElement[0]);
            next = end;
            return result;
        }

        /**
         * Does nothing, so the iterator's servant stays active in the POA, whereas in ASAM ODS
         * destroy frees the iterator on the server.
         */
        public void destroy() {}
    }

    /** The measurement instance, served as a Measurement so that it upcasts to itself. */
    public static class Instance {
        private final T_LONGLONG id;
        private final MeasurementData data;

        Instance(T_LONGLONG id, MeasurementData data) {
            this.id = id;
            this.data = data;
        }

        Measurement reference() throws Exception {
            return MeasurementHelper.narrow(serve(MeasurementOperations.class, this));
        }

        public T_LONGLONG getId() { return id; }
        public String getName() { return data.name; }
        public Measurement upcastMeasurement() throws Exception { return reference(); }

        public ValueMatrix getValueMatrix() throws Exception {
            return ValueMatrixHelper.narrow(serve(ValueMatrixOperations.class, new Matrix(data)));
        }
    }

    public static class Matrix {
        private final MeasurementData data;

        Matrix(MeasurementData data) { this.data = data; }

        public int getRowCount() { return data.values.length == 0 ? 0 : data.values[0].length; }

        /**
         * Does nothing either, so the matrix's servant stays active in the POA, whereas in ASAM
         * ODS destroy frees the value matrix on the server.
         */
        public void destroy() {}

        public String[] listColumns(String pattern) {
            return Arrays.stream(data.columns).filter(c -> matches(pattern, c)).toArray(String[]::new);
        }

        public Column[] getColumns(String pattern) throws Exception {
            List<Column> list = new ArrayList<>();
            for (int c = 0; c < data.columns.length; c++)
                if (matches(pattern, data.columns[c]))
                    list.add(ColumnHelper.narrow(serve(ColumnOperations.class, new MatrixColumn(data.columns[c], data.units[c]))));
            return list.toArray(new Column[0]);
        }

        /** The values of a column from startPoint on; a count of 0 reads to the last row. */
        public TS_ValueSeq getValueVector(Column col, int startPoint, int count) throws Exception {
            int c = Arrays.asList(data.columns).indexOf(col.getName());
            if (c < 0) throw error(ErrorCode.AO_INVALID_COLUMN, col.getName());
            int rows = getRowCount();
            if (startPoint < 0 || startPoint >= rows) throw error(ErrorCode.AO_INVALID_COUNT, "Start point " + startPoint);
            int end = count == 0 ? rows : Math.min(rows, startPoint + count);
            TS_UnionSeq u = new TS_UnionSeq();
            u.doubleVal(Arrays.copyOfRange(data.values[c], startPoint, end));
            short[] flags = new short[end - startPoint];
            Arrays.fill(flags, (short) 15);
            return new TS_ValueSeq(u, flags);
        }

    }

    public static class MatrixColumn {
        private final String name;
        private final String unit;

        MatrixColumn(String name, String unit) {
            this.name = name;
            this.unit = unit;
        }

        public String getName() { return name; }
        public String getUnit() { return unit; }
        /**
         * Likewise does nothing, so the column's servant stays active in the POA, whereas in ASAM
         * ODS destroy frees the column on the server.
         */
        public void destroy() {}
    }
}
