package com.elmelix.mach.impl.retrieval.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenor.mach.SampleFixture;
import com.elmelix.mach.protobuf.Mach.CheckSet;
import com.elmelix.mach.protobuf.Mach.Coordinate;
import com.elmelix.mach.protobuf.Mach.Coordinates;
import com.elmelix.mach.protobuf.Mach.DataSetName;
import com.elmelix.mach.protobuf.Mach.GetCalculatedKeywordsRequest;
import com.elmelix.mach.protobuf.Mach.GetDataSetCheckSetsRequest;
import com.elmelix.mach.protobuf.Mach.GetResultsRequest;
import com.elmelix.mach.protobuf.Mach.GetResultsResponse;
import com.elmelix.mach.protobuf.Mach.GetResultsStreamRequest;
import com.elmelix.mach.protobuf.Mach.GetResultsStreamResponse;
import com.elmelix.mach.protobuf.Mach.GetRevisionNumberRequest;
import com.elmelix.mach.protobuf.Mach.GetUUTNamesRequest;
import com.elmelix.mach.protobuf.Mach.GetUUTRequest;
import com.elmelix.mach.protobuf.Mach.GetUUTsRequest;
import com.elmelix.mach.protobuf.Mach.GetUncertaintyResultsRequest;
import com.elmelix.mach.protobuf.Mach.ResultsMatrix;
import com.elmelix.mach.protobuf.Mach.RetrievalItem;
import com.elmelix.mach.protobuf.Mach.RetrievalItems;
import com.elmelix.mach.protobuf.Mach.UUTName;
import com.elmelix.mach.protobuf.Mach.UncertaintyRequest;
import com.elmelix.mach.protobuf.Mach.UncertaintyType;
import com.elmelix.mach.protobuf.MachPropertiesGrpc;
import com.elmelix.mach.protobuf.MachPropertyFunctions.AverageComposition;
import com.elmelix.mach.protobuf.MachPropertyFunctions.CommonCoolantProperties;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GaseousProperties;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetAirPropertiesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetAirPropertiesResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetCombustionPropertiesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetCoolantPropertiesByMassRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetCoolantPropertiesByVolumeRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetGasPropertiesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetGasPropertiesResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetPetroleumPropertiesByApiRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetPetroleumPropertiesByTypeOfFluidRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantEnthalpyFromTemperatureRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantSaturationPressureRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetSpeciesPropertiesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetVaporPressureRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetWaterPropertiesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.ValueWithUnits;
import com.elmelix.mach.protobuf.MachRetrievalGrpc;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MachGrpcServer started as its users start it, in its own JVM on 127.0.0.1, and both services
 * called through a client on the sample.
 */
class MachGrpcServerTest {

    @TempDir
    static Path dir;
    private static Process server;
    private static ManagedChannel channel;
    private static MachRetrievalGrpc.MachRetrievalBlockingStub retrieval;
    private static MachPropertiesGrpc.MachPropertiesBlockingStub properties;

    @BeforeAll
    static void start() throws Exception {
        server = startServer(dir, 23001);
        channel = ManagedChannelBuilder.forAddress("127.0.0.1", 23001).usePlaintext().build();
        retrieval = MachRetrievalGrpc.newBlockingStub(channel);
        properties = MachPropertiesGrpc.newBlockingStub(channel);
    }

    @AfterAll
    static void stop() throws Exception {
        channel.shutdownNow();
        server.destroy();
        server.waitFor();
    }

    /** Starts the server with the README's options and its logs in dir; returns once it listens. */
    static Process startServer(Path dir, int port) throws Exception {
        Process process = SampleFixture.start(SampleFixture.properties(dir), new String[] {"-Dlog_directory=" + dir,
            "-Dgrpc_servlet_number=1", "-Dmach_tag=Mach.BasePAM", "-Dserver_stop_file=" + dir.resolve("stop")},
            MachGrpcServer.class.getName(), String.valueOf(port));
        for (long end = System.currentTimeMillis() + 120_000; System.currentTimeMillis() < end && process.isAlive(); Thread.sleep(250)) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return process;
            } catch (java.io.IOException notYet) {
                // not listening yet
            }
        }
        process.destroy();
        // the services write their errors to the servlet log
        throw new AssertionError("no server on port " + port + ": " + Files.readString(dir.resolve("servlet.1")));
    }

    static GetResultsRequest.Builder request(String dataSet, String coordinates, String... items) {
        RetrievalItems.Builder list = RetrievalItems.newBuilder();
        for (String item : items) {
            list.addRetrievalItemList(RetrievalItem.newBuilder().setUserEntry(item));
        }
        return GetResultsRequest.newBuilder().setDataSetName(DataSetName.newBuilder().setDataSetName(dataSet))
                .setCoordinates(Coordinates.newBuilder().setCoordinatesString(coordinates)).setRetrievalItems(list);
    }

    /** A CSV file retrieval of two rows, whose T_EXH_AVG the engine component calculates. */
    static GetUncertaintyResultsRequest fileRequest() {
        return GetUncertaintyResultsRequest.newBuilder().setUncertaintyRequest(UncertaintyRequest.getDefaultInstance())
                .setResultRequest(request("", "0-1", "T_EXH_AVG").setFileType("csv")
                        .addFileContents("T_EXH1,T_EXH2,T_EXH3,T_EXH4,N_CYL").addFileContents("DEGC,DEGC,DEGC,DEGC,NONE")
                        .addFileContents("STORED_VALUE,STORED_VALUE,STORED_VALUE,STORED_VALUE,STORED_VALUE")
                        .addFileContents("100,200,300,400,4").addFileContents("10,20,30,40,4")).build();
    }

    @Test
    void retrievalServiceAnswersFromTheSample() {
        assertEquals("1.0.0", retrieval.getRevisionNumber(GetRevisionNumberRequest.getDefaultInstance()).getRevisionNumber());
        assertEquals("Mach.3.3", retrieval.getUUTNames(GetUUTNamesRequest.getDefaultInstance()).getUutNames(0).getUutName());
        assertEquals("T_EXH_AVG", retrieval.getCalculatedKeywords(GetCalculatedKeywordsRequest.newBuilder()
                .setUutName(UUTName.newBuilder().setUutName("Mach.3.3")).build()).getKeywords(0).getKeywordName());
        // header, units, sources, then 771-774; by hand (512.4 + 498.7 + 505.1 + 520.6) / 4 = 509.2
        List<String> lines = retrieval.getResults(request("DEMO!SWAT", "771-774", "T_EXH1", "T_EXH_AVG").build()).getResultLinesList();
        assertEquals(7, lines.size(), lines::toString);
        assertEquals(509.2, Double.parseDouble(lines.get(3).split(",")[1]), 1e-9);
        // the sample's UUT, the default one that the retrieval applied
        assertEquals("Mach.3.3", retrieval.getUUT(GetUUTRequest.newBuilder().setDataSetName(DataSetName.newBuilder()
                .setDataSetName("DEMO!SWAT")).setCoordinate(Coordinate.newBuilder().setCoordinateString("771")).build())
                .getUutName().getUutName());
        assertEquals("Mach.3.3", retrieval.getUUTs(GetUUTsRequest.newBuilder().setDataSetName(DataSetName.newBuilder()
                .setDataSetName("DEMO!SWAT")).setCoordinates(Coordinates.newBuilder().setCoordinatesString("771-774")).build())
                .getUutNames(0).getUutName());
        List<Double> averages = new ArrayList<>();
        Iterator<GetResultsStreamResponse> stream = retrieval.getResultsStream(GetResultsStreamRequest.newBuilder()
                .setResultsRequest(GetUncertaintyResultsRequest.newBuilder().setResultRequest(request("DEMO!SWAT", "771-774", "T_EXH_AVG")))
                .build());
        stream.forEachRemaining(r -> r.getChunksList().forEach(c -> c.getResultsMatrixList().stream()
                .map(ResultsMatrix::getDoublesList).forEach(averages::addAll)));
        // (601.3 + 588.9 + 596.2 + 611.4) / 4
        assertEquals(599.45, averages.get(1), 1e-9);
        assertEquals(List.of(" 250.0", " 25.0"), retrieval.getUncertaintyResults(fileRequest()).getResultLinesList().subList(3, 5));
        // the engine speed pickup's model at 1800 RPM: 2 x sqrt(1/3 + 0.9^2) (pulse count and time base)
        List<String> uncertainties = retrieval.getUncertaintyResults(GetUncertaintyResultsRequest.newBuilder()
                .setResultRequest(request("DEMO!SWAT", "771-774", "ENG_SPD"))
                .setUncertaintyRequest(UncertaintyRequest.newBuilder().setUncertaintyType(UncertaintyType.MODEL).setCoverage(2)).build())
                .getUncertaintyLinesList();
        assertEquals(2 * Math.sqrt(1 / 3d + 0.81), Double.parseDouble(uncertainties.get(3)), 1e-5);
    }

    @Test
    void dataSetRetrievalAfterAFileRetrievalReadsTheDataSet() {
        retrieval.getUncertaintyResults(fileRequest());
        List<String> lines = retrieval.getResults(request("DEMO!SWAT", "771-774", "T_EXH_AVG").build()).getResultLinesList();
        assertEquals(List.of(" 509.2", " 599.45", " 454.2", " 536.35"), lines.subList(3, 7));
    }

    @Test
    void streamWithAUserCheckSetEndsWithAMessage() {
        // a stream carries no check results: the call ends with a message instead of hanging
        List<GetResultsStreamResponse> replies = new ArrayList<>();
        retrieval.withDeadlineAfter(30, TimeUnit.SECONDS).getResultsStream(GetResultsStreamRequest.newBuilder()
                .setResultsRequest(GetUncertaintyResultsRequest.newBuilder().setResultRequest(request("DEMO!SWAT", "771-774", "T_EXH_AVG")
                        .addUserCheckSet(CheckSet.newBuilder().setName("HOT").addExpressions("T_EXH_AVG > 500"))))
                .build()).forEachRemaining(replies::add);
        assertTrue(replies.get(replies.size() - 1).getMessages().hasException());
    }

    @Test
    void dataSetCheckSetsGoBackIntoARetrieval() {
        // the check sets as the service lists them, one enabled flag each, sent back unchanged
        GetResultsResponse response = retrieval.getResults(request("DEMO!SWAT", "771-774", "T_EXH_AVG").addAllStandardCheckSets(
                retrieval.getDataSetCheckSets(GetDataSetCheckSetsRequest.newBuilder().setDataSetName(DataSetName.newBuilder().setDataSetName("DEMO!SWAT"))
                        .setCoordinates(Coordinates.newBuilder().setCoordinatesString("771")).build()).getCheckSetsList()).build());
        assertFalse(response.getMessages().hasException(), response::toString);
    }

    @Test
    void unknownDataSetIsABadDataSet() {
        assertEquals("BAD_DATA_SET", retrieval.getResults(request("NO!SUCH", "1", "T_EXH1").build())
                .getMessages().getException().getExceptionName());
    }

    private static ValueWithUnits v(double value, String units) {
        return ValueWithUnits.newBuilder().setValue(value).setUnits(units).build();
    }

    @Test
    void propertyServiceAgreesWithPublishedValues() {
        // water's vapour pressure at 20 degC: 2.339 kPa
        assertEquals(2339, properties.getVaporPressure(GetVaporPressureRequest.newBuilder().setTemperature(v(20, "DEGC")).build())
                .getPressure().getValue(), 5);
        // dry air at 300 K: R = 287.05 J/(kg*K), cp = 1005 J/(kg*K)
        GetAirPropertiesResponse air = properties.getAirProperties(GetAirPropertiesRequest.newBuilder()
                .setTemperature(v(300, "K")).setHumidity(v(0, "")).build());
        assertEquals(287.05, air.getGaseousProperties().getGasConstant().getValue(), 0.1);
        assertEquals(1005, air.getGaseousProperties().getSpecificHeat().getValue(), 1);
        assertEquals(List.of("J/(KG*K)", "J/KG"), List.of(air.getGaseousProperties().getSpecificHeat().getUnits(),
                air.getGaseousProperties().getEnthalpy().getUnits()));
        // water at 20 degC: 998.2 kg/m^3, 1.002e-3 Pa*s, 1.004e-6 m^2/s, also as a coolant of no glycol
        CommonCoolantProperties water = properties.getWaterProperties(GetWaterPropertiesRequest.newBuilder()
                .setTemperature(v(20, "DEGC")).build()).getCommonCoolantProperties();
        assertEquals(998.2, water.getDensity().getValue(), 0.2);
        assertEquals(1.002e-3, water.getDynamicViscosity().getValue(), 0.005e-3);
        assertEquals(1.004e-6, water.getKinematicViscosity().getValue(), 0.005e-6);
        // diesel No. 2 at 40 degC: 1.9 to 4.1 mm^2/s (ASTM D975)
        double diesel = properties.getPetroleumPropertiesByTypeOfFluid(GetPetroleumPropertiesByTypeOfFluidRequest.newBuilder()
                .setPetroleumType("DIESEL_2").setTemperature(v(40, "DEGC")).build()).getKinematicViscosity().getValue();
        assertTrue(diesel > 1.9e-6 && diesel < 4.1e-6, () -> String.valueOf(diesel));
        assertEquals(998.2, properties.getCoolantPropertiesByMass(GetCoolantPropertiesByMassRequest.newBuilder().setCoolantType("EG")
                .setTemperature(v(20, "DEGC")).setMassConcentration(v(0, "")).build()).getCommonCoolantProperties().getDensity().getValue(), 0.2);
        // nitrogen at 300 K: cp = 29.125 J/(mol*K) (JANAF), R = 296.8 J/(kg*K)
        assertEquals(29125, properties.getSpeciesProperties(GetSpeciesPropertiesRequest.newBuilder().setGasSpecies("n2")
                .setTemperature(v(300, "K")).build()).getGasProperties().getSpecificHeat().getValue(), 5);
        assertEquals(296.8, properties.getGasProperties(GetGasPropertiesRequest.newBuilder().addGasSpecies("n2")
                .addGasSpeciesMoleFractions(1).setTemperature(v(300, "K")).build()).getGasConstant().getValue(), 0.1);
        // and air, 0.79 n2 + 0.21 o2, per kilogram-mole as labelled: 0.79 * 29124.8 + 0.21 * 29384.2 (GetSpeciesProperties)
        assertEquals(29179.3, properties.getGasProperties(GetGasPropertiesRequest.newBuilder().addGasSpecies("n2").addGasSpecies("o2")
                .addGasSpeciesMoleFractions(0.79).addGasSpeciesMoleFractions(0.21).setTemperature(v(300, "K")).build())
                .getGasProperties().getSpecificHeat().getValue(), 0.5);
        // 35 degrees API: specific gravity 141.5 / (131.5 + 35) at 60 degF, water there 999.0 kg/m^3
        assertEquals(849.0, properties.getPetroleumPropertiesByApi(GetPetroleumPropertiesByApiRequest.newBuilder().setApi(v(35, ""))
                .setTemperature(v(60, "DEGF")).build()).getPetroleumProperties().getDensity().getValue(), 0.2);
        // methane burnt lean (phi 0.5) at 500 K gives CO2 + 2 H2O + 2 O2 + 4 * (3.7374 N2 + 0.0444 Ar), the code's
        // air: M = 28.32 kg/kmol, so R = 8314.3 / 28.32
        AverageComposition methane = AverageComposition.newBuilder().setFuelAverageCompositionOfCarbon(v(1, ""))
                .setFuelAverageCompositionOfHydrogen(v(4, "")).build();
        assertEquals(293.6, properties.getCombustionProperties(GetCombustionPropertiesRequest.newBuilder().setTemperature(v(500, "K"))
                .setPressure(v(101.325, "KPA")).setPhi(v(0.5, "")).setHumidity(v(0, "")).setAverageComposition(methane).build())
                .getGaseousProperties().getGasConstant().getValue(), 0.2);
        // the refrigerant tables: water boils at 100 degC under 101.418 kPa (IAPWS-IF97)
        assertEquals(101418, properties.getRefrigerantSaturationPressure(GetRefrigerantSaturationPressureRequest.newBuilder()
                .setTemperature(v(100, "DEGC")).build()).getPressure().getValue(), 1);
        // and steam at 200 degC and 1 MPa holds 2828.3 kJ/kg
        ValueWithUnits steam = properties.getRefrigerantEnthalpyFromTemperature(GetRefrigerantEnthalpyFromTemperatureRequest
                .newBuilder().setTemperature(v(200, "DEGC")).setPressure(v(1000, "KPA")).build()).getEnthalpy();
        assertEquals(2828300, steam.getValue(), 100);
        assertEquals("J/KG", steam.getUnits());
    }

    @Test
    void coolantOnAConcentrationOfItsTablesTakesThatTable() {
        // ethylene glycol 80 % by volume at -30 degC: its table (-35 to 170 degC), not the 90 % one (from -25 degC)
        CommonCoolantProperties eg = properties.getCoolantPropertiesByVolume(GetCoolantPropertiesByVolumeRequest.newBuilder()
                .setCoolantType("EG").setTemperature(v(-30, "DEGC")).setVolumeConcentration(v(0.8, "")).build())
                .getCommonCoolantProperties();
        assertEquals(1119.8 + 0.4362 * 30 - 0.0024 * 900, eg.getDensity().getValue(), 0.01);
    }

    /** The products of methane burnt at phi 0.9 under 1013.25 kPa, at a temperature where they dissociate. */
    private static GaseousProperties combustion(double kelvin) {
        return properties.getCombustionProperties(GetCombustionPropertiesRequest.newBuilder().setTemperature(v(kelvin, "K"))
                .setPressure(v(1013.25, "KPA")).setPhi(v(0.9, "")).setHumidity(v(0, "")).setAverageComposition(AverageComposition
                        .newBuilder().setFuelAverageCompositionOfCarbon(v(1, "")).setFuelAverageCompositionOfHydrogen(v(4, ""))).build())
                .getGaseousProperties();
    }

    @Test
    void combustionSpecificHeatFollowsItsEnthalpyAndGasConstant() {
        // the code's cp = cv + R = dh/dT - T * dR/dT, with the mole fractions changing with T
        GaseousProperties at = combustion(2800), below = combustion(2799.5), above = combustion(2800.5);
        double slope = above.getEnthalpy().getValue() - below.getEnthalpy().getValue()
                - 2800 * (above.getGasConstant().getValue() - below.getGasConstant().getValue());
        assertEquals(slope, at.getSpecificHeat().getValue(), slope * 0.005);
    }

    @Test
    void atomicOxygenEnthalpyRisesByItsSpecificHeat() {
        // h(3700 K) - h(3600 K) = 100 K * cp(3650 K), per kilogram-mole
        double h3600 = properties.getSpeciesProperties(GetSpeciesPropertiesRequest.newBuilder().setGasSpecies("o")
                .setTemperature(v(3600, "K")).build()).getGasProperties().getEnthalpy().getValue();
        double h3700 = properties.getSpeciesProperties(GetSpeciesPropertiesRequest.newBuilder().setGasSpecies("o")
                .setTemperature(v(3700, "K")).build()).getGasProperties().getEnthalpy().getValue();
        double cp = properties.getSpeciesProperties(GetSpeciesPropertiesRequest.newBuilder().setGasSpecies("o")
                .setTemperature(v(3650, "K")).build()).getGasProperties().getSpecificHeat().getValue();
        assertEquals(100 * cp, h3700 - h3600, 100 * cp * 0.01);
    }

    @Test
    void moleFractionsTwoPercentShortAreNormalized() {
        // 0.77 n2 + 0.21 o2 taken as 0.77 / 0.98 and 0.21 / 0.98: M = 28.867 kg/kmol, R = 8314.32 / 28.867
        GetGasPropertiesResponse air = properties.getGasProperties(GetGasPropertiesRequest.newBuilder().addGasSpecies("n2")
                .addGasSpecies("o2").addGasSpeciesMoleFractions(0.77).addGasSpeciesMoleFractions(0.21).setTemperature(v(300, "K")).build());
        assertEquals(288.0, air.getGasConstant().getValue(), 0.1);
    }

    @Test
    void refrigerantAtTheLastTableTemperature() {
        // steam at 800 degC, the tables' last row, and 1 MPa: 4156.14 kJ/kg (IAPWS-IF97)
        assertEquals(4156140, properties.getRefrigerantEnthalpyFromTemperature(GetRefrigerantEnthalpyFromTemperatureRequest
                .newBuilder().setTemperature(v(800, "DEGC")).setPressure(v(1000, "KPA")).build()).getEnthalpy().getValue(), 1);
    }

    @Test
    void humidityAboveOneIsRefused() {
        assertEquals("Invalid humidity value given.", properties.getAirProperties(GetAirPropertiesRequest.newBuilder()
                .setTemperature(v(300, "K")).setHumidity(v(2, "")).build()).getMessages().getErrorMessage());
    }
}
