/*
 * Runs the gRPC server once on port 23002, a port other than MachGrpcServerTest's, with its logs
 * in a run folder, and makes a fixed series of calls through a blocking stub before closing it.
 * The replay log the run leaves is copied into a fresh folder and replayed by MachGrpcRunReplay in
 * another JVM that uses that folder as its temporary directory. The test then checks the replay's
 * servlet log for the call numbers and for no exception, and looks for the diagnosis page the
 * replay wrote.
 */
package com.elmelix.mach.impl.retrieval.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenor.mach.SampleFixture;
import com.elmelix.mach.protobuf.Mach.Aliases;
import com.elmelix.mach.protobuf.Mach.CheckSet;
import com.elmelix.mach.protobuf.Mach.CloseRequest;
import com.elmelix.mach.protobuf.Mach.Coordinate;
import com.elmelix.mach.protobuf.Mach.DataSetName;
import com.elmelix.mach.protobuf.Mach.GetDiagnosticResultsRequest;
import com.elmelix.mach.protobuf.Mach.GetRequestOptionsRequest;
import com.elmelix.mach.protobuf.Mach.GetResultsRequest;
import com.elmelix.mach.protobuf.Mach.GetRevisionNumberRequest;
import com.elmelix.mach.protobuf.Mach.Keyword;
import com.elmelix.mach.protobuf.Mach.KeywordObject;
import com.elmelix.mach.protobuf.Mach.RequestOptions;
import com.elmelix.mach.protobuf.Mach.RetrievalItem;
import com.elmelix.mach.protobuf.MachRetrievalGrpc;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The replay log that a run of the retrieval service writes, replayed by MachGrpcRunReplay on the sample's tag. */
class MachGrpcRunReplayTest {

    @TempDir
    Path dir;

    @Test
    void replaysTheLogOfARun() throws Exception {
        Path run = Files.createDirectory(dir.resolve("run"));
        Process server = MachGrpcServerTest.startServer(run, 23002);
        ManagedChannel channel = ManagedChannelBuilder.forAddress("127.0.0.1", 23002).usePlaintext().build();
        try {
            MachRetrievalGrpc.MachRetrievalBlockingStub retrieval = MachRetrievalGrpc.newBlockingStub(channel);
            // The order of calls matters: the replayed log must show getRevisionNumber as call 1
            // and getResults as call 4, after getUncertaintyResults and getRequestOptions.
            retrieval.getRevisionNumber(GetRevisionNumberRequest.getDefaultInstance());
            retrieval.getUncertaintyResults(MachGrpcServerTest.fileRequest());
            // options as the service lists them, a user check set and a keyword with an alias, as a client sends them
            RequestOptions.Builder options = RequestOptions.newBuilder();
            // Only the $HEADER and $DATA entries of the listed options go into the request, as
            // received.
            retrieval.getRequestOptions(GetRequestOptionsRequest.getDefaultInstance()).getRequestOptionsList().stream()
                    .filter(o -> List.of("$HEADER", "$DATA").contains(o.getRequestOptionName())).forEach(options::addRequestOptions);
            GetResultsRequest.Builder request = MachGrpcServerTest.request("DEMO!SWAT", "771-774", "T_EXH_AVG")
                    .setRequestOptions(options).addUserCheckSet(CheckSet.newBuilder().setName("HOT").addExpressions("T_EXH_AVG > 500"));
            request.getRetrievalItemsBuilder().addRetrievalItemList(RetrievalItem.newBuilder().setUserEntry("ENG_SPD")
                    .setKeyword(KeywordObject.newBuilder().setKeywordName("ENG_SPD").setAliases(Aliases.newBuilder().addAliasName("N"))));
            // The two option names come back among the result lines, which shows that the options
            // reached the service.
            assertTrue(retrieval.getResults(request.build()).getResultLinesList().containsAll(List.of("$HEADER", "$DATA")));
            // no SPC data set: the log records it as null
            assertFalse(retrieval.getDiagnosticResults(GetDiagnosticResultsRequest.newBuilder().setDataSetName(DataSetName.newBuilder()
                    .setDataSetName("DEMO!SWAT")).setCoordinate(Coordinate.newBuilder().setCoordinateString("771"))
                    .setKeyword(Keyword.newBuilder().setKeyword("T_EXH1")).build()).getDiagnosticLinesList().isEmpty());
            // Close touches the stop file, and the server ends
            retrieval.close(CloseRequest.getDefaultInstance());
            // waitFor returns false if the process still runs after 30 seconds, and that fails the
            // test.
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        } finally {
            // Runs whether or not the calls failed; destroying an ended process has no effect and
            // waiting on it returns at once.
            channel.shutdownNow();
            server.destroy();
            server.waitFor();
        }
        // The count is pieces minus one: the uncertainty file request and the getResults request
        // each carry T_EXH_AVG, hence 2, while the diagnosis asks for T_EXH1. split drops trailing
        // empty pieces, so an entry at the very end of the log would not be counted.
        String log = Files.readString(run.resolve("replay.1"));
        // each retrieval item ends with the user's entry
        assertEquals(2, log.split("\nT_EXH_AVG\n").length - 1, log);
        // A fresh folder keeps the replay's own servlet.1 and temporary files apart from the run's
        // logs.
        Path replay = Files.createDirectory(dir.resolve("replay"));
        Files.writeString(replay.resolve("replay.1"), log);
        Process replaying = SampleFixture.start(SampleFixture.properties(dir), new String[] {"-Djava.io.tmpdir=" + replay},
                MachGrpcRunReplay.class.getName(), replay.resolve("replay.1").toString());
        // The output is drained before waitFor so the child can't stall on a full pipe.
        replaying.getInputStream().readAllBytes();
        assertEquals(0, replaying.waitFor());
        // the replay's messages go to the service's log beside the replayed file
        String replayed = Files.readString(replay.resolve("servlet.1"));
        assertTrue(replayed.contains("1 getRevisionNumber") && replayed.contains("4 getResults"), replayed);
        assertFalse(replayed.contains("EXCEPTION") || replayed.contains("Terminating"), replayed);
        // the replayed diagnosis writes its page to a temporary file
        try (Stream<Path> files = Files.list(replay)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("mach_diagnose_") && f.toFile().length() > 0));
        }
    }
}
