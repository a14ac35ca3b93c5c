/*
 * Serves gRPC retrieval requests over one Mach instance built from a properties file. Each RPC
 * handler first checks its required request fields and answers INVALID_INPUTS when one is missing
 * or blank. Otherwise it logs the call through outputReplay, times it with startMethod and
 * displayEnd, and hands the protobuf inputs to a protected Impl method that converts them to Mach
 * types and back. Impl methods report failures by setting an exception or message lines on a
 * ResponseMessages builder. Calls share mutable state: timing fields, a static counter, file
 * entries in the mediator's general storage, inline and temporary overrides, and trigger handling,
 * which the Impl methods reset around their work.
 */
package com.elmelix.mach.impl.retrieval.servlet;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachCheckSet;
import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.api.MachDataSetCoordinates;
import com.britenor.mach.api.MachDataSetCoordinatesName;
import com.britenor.mach.api.MachDataSetName;
import com.britenor.mach.api.MachDiagnosticLevel;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachNonValidatedKeyword;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachRetrievalItem;
import com.britenor.mach.api.MachRetrievalValue;
import com.britenor.mach.api.MachStandardizedCheckSets;
import com.britenor.mach.api.MachUncertaintyType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValidationLevel;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.header.MachDataSection;
import com.britenor.mach.api.header.MachRetrievalResults;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.impl.doc_map.MachFindCalculated;
import com.britenor.mach.impl.doc_map.MachFindMeasured;
import com.britenor.mach.impl.doc_map.MachMatchCalcMeas;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachResultsFormatting;
import com.britenor.mach.util.MachRuntimeException;
import com.elmelix.mach.protobuf.MachRetrievalGrpc;

import io.grpc.stub.StreamObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@SuppressWarnings("HardcodedFileSeparator")
@I18NResourceBundle(baseName = "MachBundle")
public class MachGrpcImplementation extends MachRetrievalGrpc.MachRetrievalImplBase {
    /**
     * Message used by getFileTypesImpl when reading or splitting the file-type property throws;
     * the exception's simple class name becomes the exception name.
     */
    @I18NMessage("Unexpected exception encountered.")
    public static final String UNEXPECTED_EXCEPTION = "MachGrpcImplementation.unexpectedExceptionGrpc";
    /**
     * Used as the exception name in the diagnostic paths and when a request names both a data set
     * and a file type, where DATA_SET_NAME_FILE_TYPE_SET supplies the message.
     */
    @I18NMessage("MACH_EXCEPTION")
    public static final String MACH_EXCEPTION = "MachGrpcImplementation.machExceptionGrpc";
    @I18NMessage("Failed to create mach_diagnose temporary html file.")
    public static final String FAILED_TO_CREATE_HTML = "MachGrpcImplementation.failedToCreateHtmlGrpc";
    @I18NMessage("Data set name and file type are both set.")
    public static final String DATA_SET_NAME_FILE_TYPE_SET = "MachGrpcImplementation.dataSetNameFileTypeSetGrpc";
    @I18NMessage("BAD_DATA_SET")
    public static final String BAD_DATA_SET = "MachGrpcImplementation.badDataSetGrpc";
    @I18NMessage("BAD_OVERRIDES")
    public static final String BAD_OVERRIDES = "MachGrpcImplementation.badOverridesGrpc";
    @I18NMessage("BAD_DATA_SET_COORDINATE")
    public static final String BAD_DATA_SET_COORDINATE = "MachGrpcImplementation.badDataSetCoordinateGrpc";
    @I18NMessage("BAD_DATA_SET_COORDINATES")
    public static final String BAD_DATA_SET_COORDINATES = "MachGrpcImplementation.badDataSetCoordinatesGrpc";
    @I18NMessage("BAD_KEYWORD")
    public static final String BAD_KEYWORD = "MachGrpcImplementation.badKeywordGrpc";
    /**
     * The failing data set name is appended directly after this text by getResultsImpl,
     * getResultsImplStream and getDiagnosticResultsImpl, which is why the text ends with a space.
     */
    @I18NMessage("BAD_DATA_SET exception thrown for ")
    public static final String BAD_DATA_SET_EXCEPTION_MESSAGE = "MachGrpcImplementation.badDataSetExceptionMessageGrpc";
    /**
     * getDiagnosticResultsImpl appends the unresolved SPC coordinates name to this text when
     * mach.getCoordinates cannot resolve it.
     */
    @I18NMessage("BAD_DATA_SET exception thrown for SPC DATASET ")
    public static final String BAD_DATA_SET_SPC_EXCEPTION_MESSAGE = "MachGrpcImplementation.badDataSetSpcExceptionMessageGrpc";
    @I18NMessage("Experienced a Java Exception. Unable to find or create close file.")
    public static final String FILE_EXCEPTION = "MachGrpcImplementation.fileExceptionGrpc";
    @I18NMessage("Need to provide data set name, coordinate, and keyword.")
    public static final String NEED_DATA_SET_NAME_COORDINATE_KEYWORD = "MachGrpcImplementation.needDataSetNameCoordinateKeywordGrpc";
    @I18NMessage("BAD_UUT_NAME")
    public static final String BAD_UUT_NAME = "MachGrpcImplementation.badUutNameGrpc";
    @I18NMessage("Unable to find standardized check sets with given UUT name.")
    public static final String BAD_UUT_NAME_MESSAGE = "MachGrpcImplementation.badUutNameMessageGrpc";
    @I18NMessage("Need to provide data set name and list of coordinates.")
    public static final String NEED_DATA_SET_NAME_COORDINATES = "MachGrpcImplementation.needDataSetNameCoordinatesGrpc";
    @I18NMessage("INVALID_INPUTS")
    public static final String INVALID_INPUTS = "MachGrpcImplementation.invalidInputsGrpc";
    @I18NMessage("Need to provide retrieval items and UUT name.")
    public static final String NEED_RETRIEVAL_ITEMS_UUT_NAME = "MachGrpcImplementation.needRetrievalItemsUutNameGrpc";
    @I18NMessage("Need to provide UUT name.")
    public static final String NEED_UUT_NAME = "MachGrpcImplementation.needUutNameGrpc";
    @I18NMessage("Unable to identify coordinates provided.")
    public static final String BAD_COORDINATES = "MachGrpcImplementation.badCoordinatesGrpc";
    @I18NMessage("Need to provide coordinates.")
    public static final String NEED_COORDINATES = "MachGrpcImplementation.needCoordinatesGrpc";
    @I18NMessage("Invalid coordinate.")
    public static final String INVALID_COORDINATE = "MachGrpcImplementation.invalidCoordinateGrpc";
    @I18NMessage("Invalid coordinates.")
    public static final String INVALID_COORDINATES = "MachGrpcImplementation.invalidCoordinatesGrpc";
    @I18NMessage("BAD_DATA_SET exception thrown getting uuts for ")
    public static final String BAD_DATA_SET_UUTS = "MachGrpcImplementation.badDataSetUutsGrpc";
    @I18NMessage("Could not parse coordinates.")
    public static final String PARSE_COORDINATES_FAILURE = "MachGrpcImplementation.parseCoordinatesFailureGrpc";
    @I18NMessage("Could not find coordinate.")
    public static final String FAILURE_TO_FIND_COORDINATE = "MachGrpcImplementation.failureToFindCoordinateGrpc";
    @I18NMessage("BAD_DATA_SET exception thrown getting uut for ")
    public static final String BAD_DATA_SET_UUT = "MachGrpcImplementation.badDataSetUutGrpc";
    @I18NMessage("Need retrieval items.")
    public static final String NEED_RETRIEVAL_ITEMS = "MachGrpcImplementation.needRetrievalItemsGrpc";
    @I18NMessage("Need results request.")
    public static final String NEED_RESULTS_REQUEST = "MachGrpcImplementation.needResultsRequestGrpc";
    @I18NMessage("BAD_DATA_SET exception thrown getting retrieval values for ")
    public static final String BAD_DATA_SET_RETRIEVAL_VALUES = "MachGrpcImplementation.badDataSetRetrievalValuesGrpc";
    @I18NMessage("BAD_DATA_SET exception thrown getting standardized checks for ")
    public static final String BAD_DATA_SET_STANDARDIZED_CHECK_SETS = "MachGrpcImplementation.badDataSetStandardizedCheckSetsGrpc";
    /**
     * requestOptionToMachDataSection appends the unrecognized option name to this text and then
     * adds USING_DEFAULT_REQUEST_OPTION as a second message line; both are message lines, not an
     * exception.
     */
    @I18NMessage("Unknown request option for user entered integer ")
    public static final String UNKNOWN_REQUEST_OPTION = "MachGrpcImplementation.unknownRequestOptionGrpc";
    @I18NMessage("Using default DATA request option instead.")
    public static final String USING_DEFAULT_REQUEST_OPTION = "MachGrpcImplementation.usingDefaultRequestOptionGrpc";
    /**
     * Raised by userStandardizedCheckSetsToMcs when a StandardCheckSets has, for example, three
     * check sets but only two enabled flags, because flags are paired with check sets by index.
     */
    @I18NMessage("Length of list check sets in a StandardCheckSet do not match the length of the list of enabled/disabled check sets.")
    public static final String CHECK_SET_ENABLED_UNEQUAL_LENGTH = "MachGrpcImplementation.checkSetEnabledUnequalLengthGrpc";
    @I18NMessage("Unrecognized type given for StandardCheckSet.")
    public static final String UNRECOGNIZED_TYPE_STANDARDIZED_CHECK_SET = "MachGrpcImplementation.unrecognizedTypeStandardizedCheckSetGrpc";
    @I18NMessage("Unable to get any results. Check inputs.")
    public static final String UNABLE_TO_GET_RESULTS = "MachGrpcImplementation.unableToGetResultsGrpc";
    /**
     * buildException substitutes this text whenever it is given a null message, for example when a
     * caught exception's getMessage returns null in getUutNamesImpl.
     */
    @I18NMessage("Exception has an empty message. Check servlet for error trace.")
    public static final String EXCEPTION_NO_MESSAGE = "MachGrpcImplementation.exceptionNoMessageGrpc";
    /**
     * Static, so it is shared by every instance in the JVM. outputReplay increments it on each
     * logged call, including in replay mode, and startMethod prints it, so the log header and the
     * replay entry of one call carry the same instance number.
     */
    private static int counter = 0;
    /**
     * Set once by the constructor. When true, outputReplay, startMethod and displayEnd return
     * before writing, and the replay file is never opened.
     */
    private Boolean replayMode;
    /**
     * The fields start, threadMxBean and startCpuTime are written by startMethod and read by
     * displayEnd. As instance fields they hold one call's start at a time, so a displayEnd reports
     * against the most recent startMethod on this object.
     */
    private long start;
    private ThreadMXBean threadMxBean;
    private long startCpuTime;
    /**
     * Formats milliseconds with at most two fraction digits and no grouping. For example,
     * longTimeFormat(1234567) divides by 1e6 to get 1.234567 and prints "1.23".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("######.##");
    /**
     * Taken from the Mach instance in the constructor. It supplies the configurator, general
     * storage, inline overrides, mediator messages and properties used throughout the Impl
     * methods.
     */
    protected MachMediator mediator;
    private final Mach mach;
    /**
     * Timestamp pattern for the start and end lines of the log: year-month-day, an underscore,
     * then time of day down to milliseconds.
     */
    private static final DateFormat DATE_FORMAT
            = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS");
    /**
     * Stays null in replay mode. The shutdown hook closes it only when it is non-null, and
     * outputReplay writes to it only after its own replay-mode return.
     */
    private PrintWriter replayFile;
    /**
     * The stream that replaces System.out and System.err. The close RPC closes it, after which the
     * log file receives no further output.
     */
    private PrintStream ps;
    /**
     * In the streaming path, a value whose source has this name is left out of the value matrices.
     * The same text is added as a column flag when a value is null, has neither a double nor a
     * string, or holds the double 1e31.
     */
    private static final String UNAVAILABLE = "UNAVAILABLE";
    /**
     * Unit name used in the streaming units matrix when normalization gives no unit, and
     * default-unit text in machToGrpcRetrievalItem when the keyword's unit or quantity type is
     * missing. getResults also logs it in the uncertainty-type slot of its replay entry.
     */
    private static final String NONE = "NONE";

    /**
     * Reads the JVM system properties log_directory, grpc_servlet_number, mach_properties,
     * mach_tag and replay_mode, so these must be set before construction, as
     * machGrpcImplementationReplayMode does for four of them. The log stream is opened first so
     * that stack traces from the later steps already go to the log file.
     */
    public MachGrpcImplementation() {
        String logDirectory = System.getProperty("log_directory");
        String nameSegment = System.getProperty("grpc_servlet_number");
        // With log_directory "logs" and grpc_servlet_number "3", the log path is logs/servlet.3.
        // The replay path further down uses the same segment, giving logs/replay.3.
        Path logPath = Paths.get(logDirectory, "servlet." + nameSegment);
        try {
            this.ps = new PrintStream(logPath.toFile());
            // From here on, every System.out and System.err print in this class, including
            // printStackTrace and displayMessages, lands in the per-servlet log file.
            System.setOut(this.ps);
            System.setErr(this.ps);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MachRuntimeException("I/O error creating print stream with given log path " + logPath, e);
        }
        // The properties file is read with the platform default charset and passed whole to the
        // Mach constructor. Any IOException while opening or loading it aborts construction with a
        // MachRuntimeException.
        Path path = Paths.get(System.getProperty("mach_properties"));
        Properties properties = new Properties();
        try (BufferedReader br = Files.newBufferedReader(path, Charset.defaultCharset())) {
            properties.load(br);
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new MachRuntimeException(
                    "I/O error inputting properties file: " + System.getProperty("pam_properties"), e);
        }
        this.mach = new Mach(properties);
        // The mediator comes from the inner object returned by getMach, not from the wrapper. The
        // Impl methods use both: mach for retrieval calls, mediator for shared configuration and
        // storage.
        this.mediator = this.mach.getMach().getMediator();
        this.mach.setTag(System.getProperty("mach_tag"));
        // Closes the Mach instance and, if one was opened, the replay writer when the JVM exits.
        // The close RPC also closes mach directly.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                mach.close();
                if (replayFile != null) {
                    replayFile.close();
                }
            }
        });
        try {
            String mode = System.getProperty("replay_mode");
            if (mode == null) {
                this.replayMode = Boolean.FALSE;
            } else {
                // Boolean.valueOf yields true only for the text "true" in any letter case. Any
                // other value, such as "yes", leaves replay mode off, so the replay file is
                // opened.
                this.replayMode = Boolean.valueOf(mode);
            }
            if (!replayMode) {
                Path replayPath = Paths.get(logDirectory, "replay." + nameSegment);
                // Files.newBufferedWriter with no options creates the file or truncates an
                // existing one, so each construction starts a fresh replay log for this servlet
                // number.
                this.replayFile = new PrintWriter(Files.newBufferedWriter(replayPath));
            }
        } catch (IOException e) {
            throw new MachRuntimeException("I/O error opening replay file.", e);
        }
    }

    /**
     * Sets the four system properties the constructor reads and then constructs. System properties
     * are JVM-wide, so these values also apply to any later construction in the same JVM.
     * mach_properties is not set here and must already exist. System.setProperty rejects a null
     * value, so tag and the paths must be non-null.
     */
    protected static MachGrpcImplementation machGrpcImplementationReplayMode(boolean replayMode,
                                                                             String tag,
                                                                             String logDirectory,
                                                                             String nameSegment) {
        System.setProperty("log_directory", logDirectory);
        System.setProperty("grpc_servlet_number", nameSegment);
        System.setProperty("replay_mode", String.valueOf(replayMode));
        System.setProperty("mach_tag", tag);
        return new MachGrpcImplementation();
    }

    /**
     * Requires a coordinate and a data set name, both non-empty. The keyword is not checked here;
     * an empty or unknown keyword makes getKeyword return null inside the Impl, which then reports
     * BAD_KEYWORD.
     */
    @Override
    public void getDiagnosticResults(com.elmelix.mach.protobuf.Mach.GetDiagnosticResultsRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetDiagnosticResultsResponse> responseObserver) {
        // Rejected requests return before outputReplay and startMethod, so they leave no replay
        // entry, no log header, and do not advance the counter. The other handlers follow the same
        // pattern.
        if (!request.hasCoordinate() || (!request.hasDataSetName()) || "".equals(request.getCoordinate().getCoordinateString()) || "".equals(request.getDataSetName().getDataSetName())) {
            com.elmelix.mach.protobuf.Mach.GetDiagnosticResultsResponse response = com.elmelix.mach.protobuf.Mach.GetDiagnosticResultsResponse.newBuilder()
                    .setMessages(buildResponseMessagesException(buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_DATA_SET_NAME_COORDINATE_KEYWORD))))
                    .build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        String dataSetName = request.getDataSetName().getDataSetName().trim();
        String coordinate = request.getCoordinate().getCoordinateString().trim();
        String keyword = request.getKeyword().getKeyword().trim();
        // Protobuf getters return defaults for unset fields, so a request without an uncertainty
        // request yields coverage 0.0 and the enum's zero value rather than nulls.
        Double coverage = request.getUncertaintyRequest().getCoverage();
        com.elmelix.mach.protobuf.Mach.UncertaintyType uncertaintyType = request.getUncertaintyRequest().getUncertaintyType();
        // The file type is passed as trimmed text and is never null here, so the Impl always looks
        // it up in the configured file-type list. A type that does not match any listed entry is
        // dropped, and the named data set is used instead.
        String fileType = request.getFileType().trim();
        String[] contents = request.getFileContentsList().toArray(new String[0]);
        String spcDataSetName;
        String spcCoordinateName;
        // The SPC names are passed only for SPC uncertainty. For any other type they are null, so
        // the Impl skips its SPC coordinate check and passes nulls to the diagnostic call.
        if (request.getUncertaintyRequest().getUncertaintyTypeValue() == com.elmelix.mach.protobuf.Mach.UncertaintyType.SPC_VALUE) {
            spcDataSetName = request.getUncertaintyRequest().getSpcDataSetName().getDataSetName();
            spcCoordinateName = request.getUncertaintyRequest().getSpcCoordinates().getCoordinatesString();
        } else {
            spcDataSetName = null;
            spcCoordinateName = null;
        }
        // outputReplay runs before startMethod because it is the step that increments the counter,
        // and startMethod prints that counter in the log header.
        outputReplay("getDiagnosticResults", dataSetName, coordinate, keyword, coverage, uncertaintyType, spcDataSetName, spcCoordinateName, fileType, contents);
        startMethod("getDiagnosticResults");
        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        // The diagnostic level is fixed to VERBOSE and no overrides are passed. On any failure the
        // Impl returns an empty array, so the response carries no lines and the exception sits in
        // messages.
        List<String> diagnosticLines = Arrays.asList(getDiagnosticResultsImpl(dataSetName, coordinate, keyword, coverage, uncertaintyType, spcDataSetName, spcCoordinateName, null, MachDiagnosticLevel.VERBOSE, fileType, contents, messages));
        com.elmelix.mach.protobuf.Mach.GetDiagnosticResultsResponse response = com.elmelix.mach.protobuf.Mach.GetDiagnosticResultsResponse.newBuilder()
                .addAllDiagnosticLines(diagnosticLines)
                .setMessages(messages.build())
                .build();
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }


    @Override
    public void getFileTypes(com.elmelix.mach.protobuf.Mach.GetFileTypesRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetFileTypesResponse> responseObserver) {
        outputReplay("getFileTypes");
        startMethod("getFileTypes");
        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        // getFileTypesImpl returns an empty array rather than null on failure, and sets an
        // exception in messages in that case.
        String[] fileTypes = getFileTypesImpl(messages);
        com.elmelix.mach.protobuf.Mach.GetFileTypesResponse.Builder response = com.elmelix.mach.protobuf.Mach.GetFileTypesResponse.newBuilder();
        if (fileTypes != null) {
            response.addAllFileTypes(Arrays.asList(fileTypes));
        }
        displayEnd();

        responseObserver.onNext(response.setMessages(messages.build()).build());
        responseObserver.onCompleted();
    }

    @Override
    public void getRevisionNumber(com.elmelix.mach.protobuf.Mach.GetRevisionNumberRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetRevisionNumberResponse> responseObserver) {
        outputReplay("getRevisionNumber");
        startMethod("getRevisionNumber");
        com.elmelix.mach.protobuf.Mach.GetRevisionNumberResponse response
                = com.elmelix.mach.protobuf.Mach.GetRevisionNumberResponse.newBuilder()
                .setRevisionNumber(getRevisionNumberImpl()).build();
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    /**
     * Creates the stop file named by server_stop_file if it is missing, replies, then closes the
     * log stream and the Mach instance, and finally sets the stop file's modification time to now.
     * The reply goes out before anything is closed, so the client receives it. The touch comes
     * last, after the resources are closed.
     */
    @Override
    public void close(com.elmelix.mach.protobuf.Mach.CloseRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.CloseResponse> responseObserver) {
        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        File file = new File(System.getProperty("server_stop_file"));
        checkFileToTouch(file, messages);
        com.elmelix.mach.protobuf.Mach.CloseResponse response
                = com.elmelix.mach.protobuf.Mach.CloseResponse.newBuilder()
                .setMessages(messages.build()).build();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
        ps.close();
        mach.close();
        file.setLastModified(System.currentTimeMillis());
    }

    @Override
    public void getUUTCheckSets(com.elmelix.mach.protobuf.Mach.GetUUTCheckSetsRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetUUTCheckSetsResponse> responseObserver) {
        // A UUT name must be present and non-empty, and, once trimmed, it must have the form
        // accepted by uutNameCorrectFormat, such as "Mach.12.3". Each failure gets its own
        // message.
        if (!request.hasUutName() || "".equals(request.getUutName().getUutName())) {
            com.elmelix.mach.protobuf.Mach.GetUUTCheckSetsResponse response
                    = com.elmelix.mach.protobuf.Mach.GetUUTCheckSetsResponse.newBuilder()
                    .setMessages(buildResponseMessagesException(
                            buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_UUT_NAME)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        String uutName = request.getUutName().getUutName().trim();
        if (!uutNameCorrectFormat(uutName)) {
            com.elmelix.mach.protobuf.Mach.GetUUTCheckSetsResponse response
                    = com.elmelix.mach.protobuf.Mach.GetUUTCheckSetsResponse.newBuilder()
                    .setMessages(buildResponseMessagesException(
                            buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(BAD_UUT_NAME)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        // Only validated requests are logged, and the trimmed name is what reaches the replay file
        // and the Impl.
        outputReplay("getUUTCheckSets", uutName);
        startMethod("getUUTCheckSets");
        com.elmelix.mach.protobuf.Mach.GetUUTCheckSetsResponse response = getUutChecksSetsImpl(uutName);
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    @Override
    public void getRequestOptions(com.elmelix.mach.protobuf.Mach.GetRequestOptionsRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetRequestOptionsResponse> responseObserver) {
        outputReplay("getRequestOptions");
        startMethod("getRequestOptions");
        List<com.elmelix.mach.protobuf.Mach.RequestOption> options = getRequestOptionsImpl();
        com.elmelix.mach.protobuf.Mach.GetRequestOptionsResponse response = com.elmelix.mach.protobuf.Mach.GetRequestOptionsResponse.newBuilder()
                .addAllRequestOptions(options)
                .build();
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    /**
     * Builds one RequestOption per MachDataSection constant, in the enum's declaration order. The
     * names listed here are the ones requestOptionToMachDataSection later accepts, compared
     * without regard to case or surrounding whitespace.
     */
    protected List<com.elmelix.mach.protobuf.Mach.RequestOption> getRequestOptionsImpl() {
        ArrayList<com.elmelix.mach.protobuf.Mach.RequestOption> options = new ArrayList<>();
        for (MachDataSection mds : MachDataSection.values()) {
            com.elmelix.mach.protobuf.Mach.RequestOption ro = com.elmelix.mach.protobuf.Mach.RequestOption.newBuilder()
                    .setRequestOptionName(mds.getName())
                    .setRequestOptionDescription(mds.getDescription())
                    .build();
            options.add(ro);
        }
        return options;
    }

    /**
     * Both the coordinates and the data set name must be present and non-empty. Unlike the UUT
     * handlers, the names are passed on untrimmed.
     */
    @Override
    public void getDataSetCheckSets(com.elmelix.mach.protobuf.Mach.GetDataSetCheckSetsRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetDataSetCheckSetsResponse> responseObserver) {
        if (!request.hasCoordinates() || !request.hasDataSetName() || "".equals(request.getCoordinates().getCoordinatesString()) || "".equals(request.getDataSetName().getDataSetName())) {
            com.elmelix.mach.protobuf.Mach.GetDataSetCheckSetsResponse response
                    = com.elmelix.mach.protobuf.Mach.GetDataSetCheckSetsResponse.newBuilder().setMessages(
                            buildResponseMessagesException(
                                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_DATA_SET_NAME_COORDINATES)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        String dataSetName = request.getDataSetName().getDataSetName();
        String coordinates = request.getCoordinates().getCoordinatesString();
        outputReplay("getDataSetCheckSets", dataSetName, coordinates);
        startMethod("getDataSetCheckSets");
        com.elmelix.mach.protobuf.Mach.GetDataSetCheckSetsResponse response = getDataSetCheckSetsImpl(dataSetName, coordinates);
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    @Override
    public void findMeasuredKeywords(com.elmelix.mach.protobuf.Mach.FindMeasuredKeywordsRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.FindMeasuredKeywordsResponse> responseObserver) {
        // hasRetrievalItems only requires the message to be present, so an empty item list passes
        // and reaches MachFindMeasured with no entries.
        if (!request.hasRetrievalItems() || !request.hasUutName() || "".equals(request.getUutName().getUutName())) {
            com.elmelix.mach.protobuf.Mach.FindMeasuredKeywordsResponse response
                    = com.elmelix.mach.protobuf.Mach.FindMeasuredKeywordsResponse.newBuilder().setMessages(
                            buildResponseMessagesException(
                                    buildException(
                                            MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_RETRIEVAL_ITEMS_UUT_NAME)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        String uutName = request.getUutName().getUutName().trim();
        if (!uutNameCorrectFormat(uutName)) {
            com.elmelix.mach.protobuf.Mach.FindMeasuredKeywordsResponse response
                    = com.elmelix.mach.protobuf.Mach.FindMeasuredKeywordsResponse.newBuilder().setMessages(
                            buildResponseMessagesException(
                                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(BAD_UUT_NAME)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        com.elmelix.mach.protobuf.Mach.RetrievalItems items = request.getRetrievalItems();
        outputReplay("findMeasuredKeywords", uutName, items);
        startMethod("findMeasuredKeywords");
        com.elmelix.mach.protobuf.Mach.FindMeasuredKeywordsResponse response = findMeasuredKeywordsImpl(uutName, items);
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    /**
     * Retrieval items are not required here. An absent field reads as an empty RetrievalItems, so
     * the Impl receives no retrieval entries. The replay entry lists parameters before channels,
     * while the Impl takes items first.
     */
    @Override
    public void matchCalculatedMeasured(com.elmelix.mach.protobuf.Mach.MatchCalculatedMeasuredRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.MatchCalculatedMeasuredResponse> responseObserver) {
        if (!request.hasUutName() || "".equals(request.getUutName().getUutName())) {
            com.elmelix.mach.protobuf.Mach.MatchCalculatedMeasuredResponse response
                    = com.elmelix.mach.protobuf.Mach.MatchCalculatedMeasuredResponse.newBuilder().setMessages(
                            buildResponseMessagesException(
                                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_UUT_NAME)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        String uutName = request.getUutName().getUutName().trim();
        if (!uutNameCorrectFormat(uutName)) {
            com.elmelix.mach.protobuf.Mach.MatchCalculatedMeasuredResponse response
                    = com.elmelix.mach.protobuf.Mach.MatchCalculatedMeasuredResponse.newBuilder().setMessages(
                            buildResponseMessagesException(
                                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(BAD_UUT_NAME)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        String[] channels = request.getChannelsList().toArray(new String[0]);
        String[] parameters = request.getParametersList().toArray(new String[0]);
        com.elmelix.mach.protobuf.Mach.RetrievalItems items = request.getRetrievalItems();
        outputReplay("matchCalculatedMeasured", uutName, parameters, channels, items);
        startMethod("matchCalculatedMeasured");
        com.elmelix.mach.protobuf.Mach.MatchCalculatedMeasuredResponse response = matchCalculatedMeasuredImpl(items, uutName, parameters, channels);
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    @Override
    public void findCalculatedKeywords(com.elmelix.mach.protobuf.Mach.FindCalculatedKeywordsRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.FindCalculatedKeywordsResponse> responseObserver) {
        if (!request.hasUutName() || "".equals(request.getUutName().getUutName())) {
            com.elmelix.mach.protobuf.Mach.FindCalculatedKeywordsResponse response
                    = com.elmelix.mach.protobuf.Mach.FindCalculatedKeywordsResponse.newBuilder().setMessages(
                            buildResponseMessagesException(
                                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_UUT_NAME)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        String uutName = request.getUutName().getUutName().trim();
        if (!uutNameCorrectFormat(uutName)) {
            com.elmelix.mach.protobuf.Mach.FindCalculatedKeywordsResponse response
                    = com.elmelix.mach.protobuf.Mach.FindCalculatedKeywordsResponse.newBuilder().setMessages(
                            buildResponseMessagesException(buildException(
                                    MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(BAD_UUT_NAME)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        // Copies the repeated parameter and channel fields by index into arrays. Both arrays are
        // later joined, parameters first, into one keyword list by findCalculatedKeywordsImpl.
        String[] parameters = new String[request.getParametersCount()];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = request.getParameters(i);
        }
        String[] channels = new String[request.getChannelsCount()];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = request.getChannels(i);
        }
        outputReplay("findCalculatedKeywords", uutName, parameters, channels);
        startMethod("findCalculatedKeywords");
        com.elmelix.mach.protobuf.Mach.FindCalculatedKeywordsResponse response = findCalculatedKeywordsImpl(uutName, parameters, channels);
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    @Override
    public void getUUTs(com.elmelix.mach.protobuf.Mach.GetUUTsRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetUUTsResponse> responseObserver) {
        if (!request.hasDataSetName() || !request.hasCoordinates() || "".equals(request.getDataSetName().getDataSetName()) || "".equals(request.getCoordinates().getCoordinatesString())) {
            com.elmelix.mach.protobuf.Mach.GetUUTsResponse response
                    = com.elmelix.mach.protobuf.Mach.GetUUTsResponse.newBuilder().setMessages(
                            buildResponseMessagesException(
                                    buildException(
                                            MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_DATA_SET_NAME_COORDINATES)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        String dataSetName = request.getDataSetName().getDataSetName();
        String dataSetCoordinates = request.getCoordinates().getCoordinatesString();
        outputReplay("getUUTs", dataSetName, dataSetCoordinates);
        startMethod("getUUTs");
        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        // getUutsImpl returns an empty list on any failure, so the response then holds no names
        // and only the exception.
        List<com.elmelix.mach.protobuf.Mach.UUTName> uuts = getUutsImpl(dataSetName, dataSetCoordinates, messages);
        com.elmelix.mach.protobuf.Mach.GetUUTsResponse response
                = com.elmelix.mach.protobuf.Mach.GetUUTsResponse.newBuilder()
                .setMessages(messages.build()).addAllUutNames(uuts).build();
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    @Override
    public void getCalculatedKeywords(com.elmelix.mach.protobuf.Mach.GetCalculatedKeywordsRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetCalculatedKeywordsResponse> responseObserver) {
        if (!request.hasUutName() || "".equals(request.getUutName().getUutName())) {
            com.elmelix.mach.protobuf.Mach.GetCalculatedKeywordsResponse response
                    = com.elmelix.mach.protobuf.Mach.GetCalculatedKeywordsResponse.newBuilder().setMessages(
                            buildResponseMessagesException(
                                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_UUT_NAME)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        String uutName = request.getUutName().getUutName().trim();
        if (!uutNameCorrectFormat(uutName)) {
            com.elmelix.mach.protobuf.Mach.GetCalculatedKeywordsResponse response
                    = com.elmelix.mach.protobuf.Mach.GetCalculatedKeywordsResponse.newBuilder().setMessages(
                            buildResponseMessagesException(
                                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(BAD_UUT_NAME)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        outputReplay("getCalculatedKeywords", uutName);
        startMethod("getCalculatedKeywords");
        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        List<com.elmelix.mach.protobuf.Mach.KeywordObject> listOfKeywords = getCalculatedKeywordsImpl(uutName, messages);
        com.elmelix.mach.protobuf.Mach.GetCalculatedKeywordsResponse response
                = com.elmelix.mach.protobuf.Mach.GetCalculatedKeywordsResponse.newBuilder()
                .addAllKeywords(listOfKeywords).setMessages(messages.build()).build();
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    @Override
    public void getUUT(com.elmelix.mach.protobuf.Mach.GetUUTRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetUUTResponse> responseObserver) {
        if (!request.hasDataSetName() || !request.hasCoordinate() || "".equals(request.getDataSetName().getDataSetName()) || "".equals(request.getCoordinate().getCoordinateString())) {
            com.elmelix.mach.protobuf.Mach.GetUUTResponse response
                    = com.elmelix.mach.protobuf.Mach.GetUUTResponse.newBuilder().setMessages(
                            buildResponseMessagesException(buildException(
                                    MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_DATA_SET_NAME_COORDINATES)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        String dataSetName = request.getDataSetName().getDataSetName();
        String dataSetCoordinate = request.getCoordinate().getCoordinateString();
        outputReplay("getUUT", dataSetName, dataSetCoordinate);
        startMethod("getUUT");
        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        // getUutImpl returns "" for every failure and for a coordinate with no UUT, so the UUT
        // name field is always set, possibly empty.
        String result = getUutImpl(dataSetName, dataSetCoordinate, messages);
        com.elmelix.mach.protobuf.Mach.GetUUTResponse response
                = com.elmelix.mach.protobuf.Mach.GetUUTResponse.newBuilder()
                .setUutName(com.elmelix.mach.protobuf.Mach.UUTName.newBuilder()
                        .setUutName(result)).setMessages(messages.build()).build();
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    @Override
    public void getUUTNames(com.elmelix.mach.protobuf.Mach.GetUUTNamesRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetUUTNamesResponse> responseObserver) {
        outputReplay("getUUTNames");
        startMethod("getUUTNames");
        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        com.elmelix.mach.protobuf.Mach.GetUUTNamesResponse response
                = com.elmelix.mach.protobuf.Mach.GetUUTNamesResponse.newBuilder()
                .addAllUutNames(getUutNamesImpl(messages))
                .setMessages(messages.build()).build();
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    /**
     * No presence check here. Empty names flow on to getResultsImpl, which validates the data set
     * name because validateDataSetName is true and reports BAD_DATA_SET on failure. The
     * uncertainty slots in the replay entry are fixed as NONE, "", "" and 0.0, matching the null
     * type passed below.
     */
    @Override
    public void getResults(com.elmelix.mach.protobuf.Mach.GetResultsRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetResultsResponse> responseObserver) {
        String dataSetName = request.getDataSetName().getDataSetName();
        String coordinates = request.getCoordinates().getCoordinatesString();
        boolean validateDataSetName = true;
        outputReplay("getResults", dataSetName, coordinates,
                request.getRetrievalItems(), request.getOverrides(),
                NONE, "", "", 0.0, request.getRequestOptions(),
                request.getIncludeUnitsInKeywordRow(),
                request.getUserCheckSetList().toArray(new com.elmelix.mach.protobuf.Mach.CheckSet[0]),
                request.getStandardCheckSetsList().toArray(new com.elmelix.mach.protobuf.Mach.StandardCheckSets[0]),
                validateDataSetName);
        startMethod("getResults");
        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        // A null uncertainty type leaves machType null in the Impl, so the second row of the
        // result is always empty for this RPC and only result lines are returned.
        String[][] results = getResultsImpl(dataSetName, coordinates,
                request.getRetrievalItems(), request.getOverrides(), null, "", "",
                0, request.getRequestOptions(),
                request.getIncludeUnitsInKeywordRow(), request.getUserCheckSetList(),
                request.getStandardCheckSetsList(), messages, validateDataSetName);
        com.elmelix.mach.protobuf.Mach.GetResultsResponse.Builder response = com.elmelix.mach.protobuf.Mach.GetResultsResponse.newBuilder();
        // Every early return in getResultsImpl sets an exception, so when none is set the array
        // has two rows and results[0] can be indexed safely.
        if (!messages.hasException()) {
            List<String> listResults = buildResultsList(results[0]);
            if (listResults != null) {
                response.addAllResultLines(listResults);
            }
        }
        displayEnd();
        responseObserver.onNext(response.setMessages(messages.build()).build());
        responseObserver.onCompleted();
    }

    @Override
    public void getResultsStream(com.elmelix.mach.protobuf.Mach.GetResultsStreamRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetResultsStreamResponse> responseObserver) {
        com.elmelix.mach.protobuf.Mach.GetResultsStreamResponse.Builder response = com.elmelix.mach.protobuf.Mach.GetResultsStreamResponse.newBuilder();
        // The outer request must carry a results request, and that in turn must carry its inner
        // GetResultsRequest. Everything else falls back to protobuf defaults.
        if (!request.hasResultsRequest() || !request.getResultsRequest().hasResultRequest()) {
            response.setMessages(buildResponseMessagesException(buildException(
                    MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_RESULTS_REQUEST)))).build();
            responseObserver.onNext(response.build());
            responseObserver.onCompleted();
            return;

        }
        long chunkSize;
        // A chunk size of zero or below becomes 1, so each matrix is sent in its own response. For
        // example, a chunk size of 0 gives one matrix per response, and 3 gives up to three.
        if (request.getChunkSize() <= 0) {
            chunkSize = 1;
        } else {
            chunkSize = request.getChunkSize();
        }
        com.elmelix.mach.protobuf.Mach.GetResultsRequest resultsRequest = request.getResultsRequest().getResultRequest();
        String fileType = (resultsRequest.getFileType() == "") ? null : resultsRequest.getFileType();
        String[] fileContents = null;
        boolean found = false;

        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        // File contents are used only when the type matches an entry of the configured list,
        // ignoring case, and at least one content line is present. For example, "csv" against a
        // list holding "CSV" with two content lines keeps both. Otherwise the type and contents
        // are both cleared, and the named data set is used.
        if (fileType != null) {
            String[] fileTypes = getFileTypesImpl(messages);
            for (String s : fileTypes) {
                if (fileType.equalsIgnoreCase(s)) {
                    found = true;
                    break;
                }
            }
            if (resultsRequest.getFileContentsCount() > 0) {
                fileContents = resultsRequest.getFileContentsList().toArray(new String[0]);
            } else {
                fileType = null;
                fileContents = null;
            }
        }
        if (!found) {
            fileType = null;
            fileContents = null;
        }
        String dataSetName = resultsRequest.getDataSetName().getDataSetName();
        String coordinates = resultsRequest.getCoordinates().getCoordinatesString();
        // The uncertainty settings come from the outer stream request's results request, not from
        // the inner GetResultsRequest.
        com.elmelix.mach.protobuf.Mach.UncertaintyRequest uncertaintyRequest = request.getResultsRequest().getUncertaintyRequest();
        com.elmelix.mach.protobuf.Mach.UncertaintyType uncertaintyType = uncertaintyRequest.getUncertaintyType();
        String spcCoordinates = uncertaintyRequest.getSpcCoordinates().getCoordinatesString();
        String spcDataSet = uncertaintyRequest.getSpcDataSetName().getDataSetName();
        Double coverage = uncertaintyRequest.getCoverage();
        boolean includeUnitsInKeywordRow = resultsRequest.getIncludeUnitsInKeywordRow();
        // With validation off, getResultsImplStream neither checks the name through
        // createDataSetName nor touches general storage. It relies on the file entries this
        // handler sets before calling it.
        boolean validateDataSetName = false;
        com.elmelix.mach.protobuf.Mach.RequestOptions requestOptions = resultsRequest.getRequestOptions();
        com.elmelix.mach.protobuf.Mach.CheckSet[] checkSets = resultsRequest.getUserCheckSetList().toArray(new com.elmelix.mach.protobuf.Mach.CheckSet[0]);
        com.elmelix.mach.protobuf.Mach.StandardCheckSets[] standardCheckSets = resultsRequest.getStandardCheckSetsList().toArray(new com.elmelix.mach.protobuf.Mach.StandardCheckSets[0]);
        com.elmelix.mach.protobuf.Mach.RetrievalItems items = resultsRequest.getRetrievalItems();
        String overrides = resultsRequest.getOverrides();
        outputReplay("getResultsStream", dataSetName, coordinates,
                items, overrides, uncertaintyType, spcCoordinates,
                spcDataSet, coverage, requestOptions, fileType, fileContents,
                includeUnitsInKeywordRow, checkSets, standardCheckSets, validateDataSetName,
                chunkSize);
        startMethod("getResultsStream");
        // A named data set and an accepted file type exclude each other. This check runs after the
        // file-type filtering, so an unknown file type never triggers it.
        if (fileType != null && dataSetName != null && !dataSetName.isEmpty()) {
            messages.setException(
                    buildException(MachLib.getMsg(MACH_EXCEPTION), MachLib.getMsg(DATA_SET_NAME_FILE_TYPE_SET)));
            response.setMessages(messages.build());
            responseObserver.onNext(response.build());
            responseObserver.onCompleted();
            return;
        }
        // Storing null contents and type removes both entries, so a file from an earlier request
        // cannot be read by this one.
        setFileDataStoreGeneralStorage(fileContents, fileType);
        getResultsImplStream(responseObserver, dataSetName, coordinates,
                items, overrides, uncertaintyType, spcCoordinates,
                spcDataSet, coverage, requestOptions,
                includeUnitsInKeywordRow, Arrays.asList(checkSets),
                Arrays.asList(standardCheckSets), messages, validateDataSetName, chunkSize);
        // On success, getResultsImplStream has already sent every chunk and completed the
        // observer. It sets an exception only on paths where it did not stream, so exactly one of
        // the two completes the call.
        displayEnd();
        response.setMessages(messages.build());
        if (messages.hasException()) {
            response.setMessages(messages.build());
            responseObserver.onNext(response.build());
            responseObserver.onCompleted();
        }
    }

    @Override
    public void getRetrievalItems(com.elmelix.mach.protobuf.Mach.GetRetrievalItemsRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetRetrievalItemsResponse> responseObserver) {
        if (request.getRetrievalItemStringCount() == 0) {
            com.elmelix.mach.protobuf.Mach.GetRetrievalItemsResponse response
                    = com.elmelix.mach.protobuf.Mach.GetRetrievalItemsResponse.newBuilder().setMessages(
                            buildResponseMessagesException(buildException(
                                    MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_RETRIEVAL_ITEMS)))).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            return;
        }
        // Wrapping the array in an Object array makes outputReplay receive it as one String[]
        // argument, written as a count followed by the strings. Passed bare, the strings would
        // become separate varargs entries.
        String[] retrievalStrings = request.getRetrievalItemStringList().toArray(new String[0]);
        request.getRetrievalItemStringList().toArray();
        outputReplay("getRetrievalItems", new Object[] {retrievalStrings});
        startMethod("getRetrievalItems");
        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        com.elmelix.mach.protobuf.Mach.GetRetrievalItemsResponse response
                = com.elmelix.mach.protobuf.Mach.GetRetrievalItemsResponse.newBuilder()
                .setRetrievalItems(getRetrievalItemsImpl(retrievalStrings, messages))
                .setMessages(messages.build()).build();
        displayEnd();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    @Override
    public void getUncertaintyResults(com.elmelix.mach.protobuf.Mach.GetUncertaintyResultsRequest request, StreamObserver<com.elmelix.mach.protobuf.Mach.GetUncertaintyResultsResponse> responseObserver) {
        com.elmelix.mach.protobuf.Mach.GetUncertaintyResultsResponse.Builder response = com.elmelix.mach.protobuf.Mach.GetUncertaintyResultsResponse.newBuilder();
        // Both the results request and the uncertainty request are required. The uncertainty
        // settings come from the outer request; the data set, coordinates, items and options come
        // from the inner results request.
        if (!request.hasResultRequest() || !request.hasUncertaintyRequest()) {
            response.setMessages(buildResponseMessagesException(buildException(
                    MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_RESULTS_REQUEST))));
            responseObserver.onNext(response.build());
            responseObserver.onCompleted();
            return;
        }
        com.elmelix.mach.protobuf.Mach.GetResultsRequest resultsRequest = request.getResultRequest();
        String fileType = (resultsRequest.getFileType() == "") ? null : resultsRequest.getFileType();
        String[] fileContents = null;
        boolean found = false;

        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        if (fileType != null) {
            String[] fileTypes = getFileTypesImpl(messages);
            for (String s : fileTypes) {
                if (fileType.equalsIgnoreCase(s)) {
                    found = true;
                    break;
                }
            }
            if (resultsRequest.getFileContentsCount() > 0) {
                fileContents = resultsRequest.getFileContentsList().toArray(new String[0]);
            } else {
                fileType = null;
                fileContents = null;
            }
        }
        if (!found) {
            fileType = null;
            fileContents = null;
        }
        String dataSetName = resultsRequest.getDataSetName().getDataSetName();
        String coordinates = resultsRequest.getCoordinates().getCoordinatesString();
        com.elmelix.mach.protobuf.Mach.UncertaintyRequest uncertaintyRequest = request.getUncertaintyRequest();
        com.elmelix.mach.protobuf.Mach.UncertaintyType uncertaintyType = uncertaintyRequest.getUncertaintyType();
        String spcCoordinates = uncertaintyRequest.getSpcCoordinates().getCoordinatesString();
        String spcDataSet = uncertaintyRequest.getSpcDataSetName().getDataSetName();
        Double coverage = uncertaintyRequest.getCoverage();
        boolean includeUnitsInKeywordRow = resultsRequest.getIncludeUnitsInKeywordRow();
        boolean validateDataSetName = false;
        com.elmelix.mach.protobuf.Mach.RequestOptions requestOptions = resultsRequest.getRequestOptions();
        com.elmelix.mach.protobuf.Mach.CheckSet[] checkSets = resultsRequest.getUserCheckSetList().toArray(new com.elmelix.mach.protobuf.Mach.CheckSet[0]);
        com.elmelix.mach.protobuf.Mach.StandardCheckSets[] standardCheckSets = resultsRequest.getStandardCheckSetsList().toArray(new com.elmelix.mach.protobuf.Mach.StandardCheckSets[0]);
        com.elmelix.mach.protobuf.Mach.RetrievalItems items = resultsRequest.getRetrievalItems();
        String overrides = resultsRequest.getOverrides();
        // Unlike the stream variant, chunk size is not logged, since this RPC returns a single
        // response.
        outputReplay("getUncertaintyResults", dataSetName, coordinates,
                items, overrides, uncertaintyType, spcCoordinates,
                spcDataSet, coverage, requestOptions, fileType, fileContents,
                includeUnitsInKeywordRow, checkSets, standardCheckSets, validateDataSetName);
        startMethod("getUncertaintyResults");

        String[][] uncertaintyResults;
        uncertaintyResults = getUncertaintyResultsImpl(dataSetName, coordinates,
                items, overrides, uncertaintyType, spcCoordinates, spcDataSet, coverage,
                requestOptions, fileType, fileContents,
                includeUnitsInKeywordRow, Arrays.asList(checkSets),
                Arrays.asList(standardCheckSets), validateDataSetName, messages);
        response.setMessages(messages.build());
        // The Impl returns null on a data-set and file-type conflict and an empty array on other
        // failures. Otherwise row 0 holds the standard lines and row 1 the uncertainty lines,
        // which is empty when no uncertainty type was mapped.
        if (uncertaintyResults != null && uncertaintyResults.length > 0) {
            List<String> listStdResults = buildResultsList(uncertaintyResults[0]);
            List<String> listUncResults = buildResultsList(uncertaintyResults[1]);
            if (listUncResults != null) {
                response.addAllUncertaintyLines(listUncResults);
            }
            if (listStdResults != null) {
                response.addAllResultLines(listStdResults);
            }
        }
        displayEnd();
        responseObserver.onNext(response.build());
        responseObserver.onCompleted();
    }

    /**
     * Applies the same data-set and file-type conflict check as the stream handler, stores the
     * file entries, then delegates to getResultsImpl. Callers pass validateDataSetName false, so
     * getResultsImpl keeps these entries.
     */
    protected String[][] getUncertaintyResultsImpl(String dataSetName, String coordinates, com.elmelix.mach.protobuf.Mach.RetrievalItems items, String overrides,
            com.elmelix.mach.protobuf.Mach.UncertaintyType type, String spcCoordinates, String spcDataSet, Double coverage,
            com.elmelix.mach.protobuf.Mach.RequestOptions requestOptions, String fileType, String[] fileContents,
            boolean includeUnitsInKeywordRow, List<com.elmelix.mach.protobuf.Mach.CheckSet> checkSets,
            List<com.elmelix.mach.protobuf.Mach.StandardCheckSets> standardCheckSets, boolean validateDataSetName,
            com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages) {
        if (fileType != null && dataSetName != null && !dataSetName.isEmpty()) {
            messages.setException(
                    buildException(MachLib.getMsg(MACH_EXCEPTION), MachLib.getMsg(DATA_SET_NAME_FILE_TYPE_SET)));
            return null;
        }
        setFileDataStoreGeneralStorage(fileContents, fileType);
        return getResultsImpl(dataSetName, coordinates, items, overrides,
                type, spcCoordinates, spcDataSet, coverage, requestOptions,
                includeUnitsInKeywordRow, checkSets, standardCheckSets, messages, validateDataSetName);
    }

    /**
     * Returns null for a null or empty array so callers can skip adding lines. For example, an
     * uncertainty row of new String[0] yields null, and no uncertainty lines are added.
     */
    private List<String> buildResultsList(String[] resultsArray) {
        if (resultsArray == null) {
            return null;
        }
        List<String> results = new ArrayList<>();
        results.addAll(Arrays.asList(resultsArray));
        return results.isEmpty() ? null : results;
    }

    /**
     * On success, returns two rows: standard lines, then uncertainty lines. Every failure returns
     * a zero-row array with an exception in messages. Trigger handling is cleared at the start so
     * state from an earlier call does not carry into this retrieval.
     */
    protected String[][] getResultsImpl(String dataSetName, String coordinates, com.elmelix.mach.protobuf.Mach.RetrievalItems retrievalItems, String overrides,
            com.elmelix.mach.protobuf.Mach.UncertaintyType type, String spcCoordinates, String spcDataSet, double coverage,
            com.elmelix.mach.protobuf.Mach.RequestOptions requestOptions, boolean includeUnitsInKeywordRow, List<com.elmelix.mach.protobuf.Mach.CheckSet> userCheckSets,
            List<com.elmelix.mach.protobuf.Mach.StandardCheckSets> standardCheckSets, com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages,
            boolean validateDataSetName) {
        mediator.getConfigurator().getTriggerHandling().clear();
        if (validateDataSetName) {
            // a data-set retrieval (getResults): no file of an earlier file retrieval is read
            setFileDataStoreGeneralStorage(null, null);
        }
        // The current data set is reset before each retrieval, so an earlier call's data set is
        // not reused.
        mach.getMach().setDataSet(null);
        // createDataSetName is evaluated only when validation is on. In the file-based paths the
        // name is not validated here.
        if (validateDataSetName && mach.createDataSetName(dataSetName) == null) {
            displayMessages();
            messages.setException(
                    buildException(MachLib.getMsg(BAD_DATA_SET), MachLib.getMsg(BAD_DATA_SET_EXCEPTION_MESSAGE) + dataSetName));
            return new String[0][];
        }
        // Coordinates that cannot be parsed and coordinates with no ranges get distinct messages:
        // BAD_COORDINATES and NEED_COORDINATES.
        MachDataSetCoordinates mdsc = mach.getCoordinates(coordinates);
        if (mdsc == null) {
            messages.setException(
                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(BAD_COORDINATES)));
            return new String[0][];
        }
        if (mdsc.getRanges() == null || mdsc.getRanges().isEmpty()) {
            messages.setException(
                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_COORDINATES)));
            return new String[0][];
        }
        List<String> retrievalStrings = new ArrayList<>(retrievalItems.getRetrievalItemListCount());
        // Items flagged invalid become "" rather than being dropped, so the list has one entry per
        // requested item in request order.
        for (int i = 0; i < retrievalItems.getRetrievalItemListCount(); i++) {
            com.elmelix.mach.protobuf.Mach.RetrievalItem ri = retrievalItems.getRetrievalItemList(i);
            retrievalStrings.add(ri.getInvalid() ? "" : ri.getUserEntry());
        }
        // Inline and temporary overrides are cleared before and after the retrieval so that
        // overrides from one call do not leak into the next. This request's overrides string is
        // passed directly to getResults.
        mediator.getInlineOverrides().clearOverrides();
        mach.clearTemporaryOverrides();
        // Unknown option names only add message lines and fall back to DATA. Standardized check
        // sets with mismatched flag counts or an unknown type set an exception, which the
        // following check turns into an early return.
        List<MachDataSection> options = requestOptionsToListMachDataSection(requestOptions, messages);
        List<MachCheckSet> userChecks = userCheckSetsToMachCheckSet(userCheckSets);
        List<MachStandardizedCheckSets> standardizedChecks = userStandardizedCheckSetsToMcs(standardCheckSets, messages);
        if (messages.hasException()) {
            return new String[0][];
        }
        // getMachUncertaintyType also returns null for any protobuf value other than MODEL or SPC,
        // so such a type means no uncertainty row.
        MachUncertaintyType machType = (type == null) ? null : getMachUncertaintyType(type);
        MachRetrievalResults mrr;
        // Only NoSuchElementException is caught and reported here. Any other runtime exception
        // from getResults leaves the method and the handler.
        try {
            mrr = mach.getResults(dataSetName, coordinates, retrievalStrings,
                    MachValidationLevel.FORGIVING, options, coverage,
                    machType, spcDataSet, spcCoordinates, overrides,
                    userChecks, standardizedChecks);
        } catch (NoSuchElementException e) {
            e.printStackTrace();
            messages.setException(
                    buildException(e.getClass().getSimpleName(), MachLib.getMsg(BAD_DATA_SET_COORDINATES)));
            return new String[0][];
        }
        if (mrr == null || mrr.getRetrievalValues() == null) {
            messages.setException(
                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(UNABLE_TO_GET_RESULTS)));
            return new String[0][];
        }
        // Plain formatting is used only when there are no user checks, no standardized checks, and
        // the options are empty or exactly DATA. Every other case uses CSV. For example, two
        // unknown option names become DATA twice, and that two-entry list is not the single-DATA
        // case, so it goes to CSV.
        String[][] rr = new String[2][];
        if (userChecks == null || userChecks.isEmpty()) {
            if ((standardizedChecks == null || standardizedChecks.isEmpty())) {
                if (options == null || options.isEmpty() || (options.size() == 1 && options.get(0) == MachDataSection.DATA)) {
                    List<List<MachRetrievalValue>> results = mrr.getRetrievalValues();
                    // The formatter is built with the negation of includeUnitsInKeywordRow. The
                    // same results are formatted twice: with false for the standard row, and with
                    // true for the uncertainty row only when a type was mapped.
                    MachResultsFormatting formatting = new MachResultsFormatting(!includeUnitsInKeywordRow);
                    List<String> strings = formatting.getResults(results, false, mrr.getRetrievalItems());
                    rr[0] = strings.toArray(new String[0]);
                    if (machType != null) {
                        strings = formatting.getResults(results, true, mrr.getRetrievalItems());
                        rr[1] = strings.toArray(new String[0]);
                    } else {
                        rr[1] = new String[0];
                    }
                } else {
                    List<String> csvLines = mrr.toCSV(includeUnitsInKeywordRow, false);
                    rr[0] = csvLines.toArray(new String[0]);
                    if (machType != null) {
                        csvLines = mrr.toCSV(includeUnitsInKeywordRow, true);
                        rr[1] = csvLines.toArray(new String[0]);
                    } else {
                        rr[1] = new String[0];
                    }
                }
            } else {
                List<String> csvLines = mrr.toCSV(includeUnitsInKeywordRow, false);
                rr[0] = csvLines.toArray(new String[0]);
                if (machType != null) {
                    csvLines = mrr.toCSV(includeUnitsInKeywordRow, true);
                    rr[1] = csvLines.toArray(new String[0]);
                } else {
                    rr[1] = new String[0];
                }
            }
        } else {
            List<String> csvLines = mrr.toCSV(includeUnitsInKeywordRow, false);
            rr[0] = csvLines.toArray(new String[0]);
            if (machType != null) {
                csvLines = mrr.toCSV(includeUnitsInKeywordRow, true);
                rr[1] = csvLines.toArray(new String[0]);
            } else {
                rr[1] = new String[0];
            }
        }
        // Overrides are cleared again only on the success path. An early return leaves them, and
        // the next retrieval clears them before use.
        mediator.getInlineOverrides().clearOverrides();
        mach.clearTemporaryOverrides();
        return rr;
    }

    /**
     * Streaming variant of getResultsImpl. It does not reset general storage, relying on the
     * caller. On success it sends chunks itself and completes the observer. On failure it only
     * sets an exception, and the caller sends it.
     */
    protected void getResultsImplStream(StreamObserver<com.elmelix.mach.protobuf.Mach.GetResultsStreamResponse> responseObserver,
            String dataSetName, String coordinates, com.elmelix.mach.protobuf.Mach.RetrievalItems retrievalItems, String overrides,
            com.elmelix.mach.protobuf.Mach.UncertaintyType type, String spcCoordinates, String spcDataSet, double coverage,
            com.elmelix.mach.protobuf.Mach.RequestOptions requestOptions, boolean includeUnitsInKeywordRow, List<com.elmelix.mach.protobuf.Mach.CheckSet> userCheckSets,
            List<com.elmelix.mach.protobuf.Mach.StandardCheckSets> standardCheckSets, com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages,
            boolean validateDataSetName, long chunkSize) {
        mediator.getConfigurator().getTriggerHandling().clear();
        mach.getMach().setDataSet(null);
        if (validateDataSetName && mach.createDataSetName(dataSetName) == null) {
            displayMessages();
            messages.setException(
                    buildException(MachLib.getMsg(BAD_DATA_SET), MachLib.getMsg(BAD_DATA_SET_EXCEPTION_MESSAGE) + dataSetName));
            return;
        }
        MachDataSetCoordinates mdsc = mach.getCoordinates(coordinates);
        if (mdsc == null) {
            messages.setException(
                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(BAD_COORDINATES)));
            return;
        }
        if (mdsc.getRanges() == null || mdsc.getRanges().isEmpty()) {
            messages.setException(
                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(NEED_COORDINATES)));
            return;
        }
        List<String> retrievalStrings = new ArrayList<>(retrievalItems.getRetrievalItemListCount());
        for (int i = 0; i < retrievalItems.getRetrievalItemListCount(); i++) {
            com.elmelix.mach.protobuf.Mach.RetrievalItem ri = retrievalItems.getRetrievalItemList(i);
            retrievalStrings.add(ri.getInvalid() ? "" : ri.getUserEntry());
        }
        mediator.getInlineOverrides().clearOverrides();
        mach.clearTemporaryOverrides();
        List<MachDataSection> options = requestOptionsToListMachDataSection(requestOptions, messages);
        List<MachCheckSet> userChecks = userCheckSetsToMachCheckSet(userCheckSets);
        List<MachStandardizedCheckSets> standardizedChecks = userStandardizedCheckSetsToMcs(standardCheckSets, messages);
        if (messages.hasException()) {
            return;
        }
        MachUncertaintyType machType = (type == null) ? null : getMachUncertaintyType(type);
        MachRetrievalResults mrr;
        try {
            mrr = mach.getResults(dataSetName, coordinates, retrievalStrings,
                    MachValidationLevel.FORGIVING, options, coverage,
                    machType, spcDataSet, spcCoordinates, overrides,
                    userChecks, standardizedChecks);
        } catch (IllegalStateException | NoSuchElementException e) {
            e.printStackTrace();
            messages.setException(
                    buildException(e.getClass().getSimpleName(), MachLib.getMsg(INVALID_INPUTS)));
            return;
        }
        if (mrr == null || mrr.getRetrievalValues() == null) {
            messages.setException(
                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(UNABLE_TO_GET_RESULTS)));
            return;
        }
        boolean streamed = false;
        // Streaming happens only in the plain DATA case with no checks. For any other options or
        // checks, streamed stays false and the exception set below reports that no results could
        // be produced.
        if (userChecks == null || userChecks.isEmpty()) {
            if ((standardizedChecks == null || standardizedChecks.isEmpty())) {
                if (options == null || options.isEmpty() || (options.size() == 1 && options.get(0) == MachDataSection.DATA)) {
                    List<List<MachRetrievalValue>> results = mrr.getRetrievalValues();
                    com.elmelix.mach.protobuf.Mach.ResultsMatrix.Builder rm = com.elmelix.mach.protobuf.Mach.ResultsMatrix.newBuilder();
                    // Id 1 belongs to the units matrix. Header matrices take ids from 2 upward
                    // through the pre-increment, so the first distinct column set gets 2 and the
                    // next gets 3.
                    long largestId = 1;
                    rm.setMatrixId(largestId);

                    List<Set<String>> units = new ArrayList<>();
                    // The first non-null row fixes the column count for the units and sources
                    // lists. If every row is null, both lists stay empty.
                    List<MachRetrievalValue> firstRowWithValues = new ArrayList<>();
                    for (List<MachRetrievalValue> lmv : results) {
                        if (lmv != null) {
                            firstRowWithValues = lmv;
                            break;
                        }
                    }
                    for (MachRetrievalValue mv : firstRowWithValues) {
                        units.add(new HashSet<>());
                    }
                    // Each column's set receives one normalized unit name, or NONE where
                    // normalization gave null, and the sets are then appended to the units matrix
                    // in column order.
                    MachUnit[] mus = mach.getMach().normalizeUnits(mrr.getRetrievalValues(), mrr.getRetrievalItems());
                    for (int i = 0; i < mus.length; i++) {
                        MachUnit mu = mus[i];
                        units.get(i).add((mu == null) ? NONE : mu.getName());
                    }
                    for (Set<String> set : units) {
                        rm.addAllUnits(set);
                    }
                    com.elmelix.mach.protobuf.Mach.ResultsMatrixChunk.Builder chunk = com.elmelix.mach.protobuf.Mach.ResultsMatrixChunk.newBuilder();
                    chunk.addResultsMatrix(rm.build());
                    // chunkCheck follows every add, so a chunk is sent the moment it reaches
                    // chunkSize. With chunkSize 3, the units matrix plus the first header and
                    // value matrices fill the first response.
                    chunkCheck(chunk, chunkSize, responseObserver);
                    rm.clearUnits();
                    List<String> allRi = new ArrayList<>();
                    for (MachRetrievalItem ri : mrr.getRetrievalItems()) {
                        allRi.add(ri.getKeyword().getName());
                    }
                    // Each distinct set of retrieval items is sent once under its own matrix id; value rows refer to that id.
                    Map<List<String>, Long> previouslySentRis = new HashMap<>();
                    for (List<MachRetrievalValue> lmv : results) {
                        if (lmv == null) {
                            continue;
                        }
                        // The id is cleared so each row's value matrix receives only the id chosen
                        // for it below.
                        rm.clearMatrixId();
                        List<String> tempRi = new ArrayList<>();
                        List<Double> doubles = new ArrayList<>();
                        List<String> strings = new ArrayList<>();
                        // Null values and values whose source is UNAVAILABLE are skipped. A string
                        // takes precedence over a double, and a value with neither is dropped.
                        // tempRi lists the names of all kept columns in column order, while
                        // doubles and strings go into separate lists. For example, values only in
                        // columns 0 and 2 give tempRi [name0, name2].
                        for (int i = 0; i < lmv.size(); i++) {
                            MachValue mv = lmv.get(i).getKeywordValue();
                            if (mv == null || UNAVAILABLE.equals(mv.getValueSource().getName())) {
                                continue;
                            }
                            if (mv.getStringValue() != null) {
                                tempRi.add(allRi.get(i));
                                strings.add(mv.getStringValue());
                            } else if (mv.getDoubleValue() != null) {
                                tempRi.add(allRi.get(i));
                                doubles.add(mv.getDoubleValue());
                            }
                        }
                        rm.addAllDoubles(doubles);
                        rm.addAllStrings(strings);
                        long sentId;
                        // The map is keyed by List, which compares by content, so rows with the
                        // same kept columns share one header. For example, rows 1 and 3 both
                        // having [A, B] refer to id 2, and that header is sent only once.
                        if (previouslySentRis.containsKey(tempRi)) {
                            sentId = previouslySentRis.get(tempRi);
                        } else {
                            sentId = ++largestId;
                            previouslySentRis.put(tempRi, sentId);
                            chunk.addResultsMatrix(com.elmelix.mach.protobuf.Mach.ResultsMatrix.newBuilder()
                                    .setMatrixId(sentId).addAllRetrievalItems(tempRi).build());
                            chunkCheck(chunk, chunkSize, responseObserver);
                        }
                        chunk.addResultsMatrix(rm.setMatrixId(sentId).build());
                        chunkCheck(chunk, chunkSize, responseObserver);
                        // Doubles and strings are cleared after each row, so the next value matrix
                        // and the final flags matrix carry none of this row's values.
                        rm.clearDoubles();
                        rm.clearStrings();
                    }

                    // A TreeSet per column collects source names sorted and without duplicates
                    // across all rows.
                    List<SortedSet<String>> sources = new ArrayList<>();
                    for (MachRetrievalValue mv : firstRowWithValues) {
                        sources.add(new TreeSet<>());
                    }
                    for (List<MachRetrievalValue> lmv : results) {
                        if (lmv != null) {
                            for (int i = 0; i < lmv.size(); i++) {
                                if (lmv.get(i).getKeywordValue() != null) {
                                    MachValue mv = lmv.get(i).getKeywordValue();
                                    // A column counts as UNAVAILABLE for a row when its value is
                                    // null, has neither a double nor a string, or holds the double
                                    // 1e31. Otherwise the value's source name is recorded.
                                    if ((mv.getDoubleValue() == null && mv.getStringValue() == null)
                                            || (mv.getDoubleValue() != null && mv.getDoubleValue() == 1e31)) {
                                        sources.get(i).add(UNAVAILABLE);
                                    } else {
                                        sources.get(i).add(lmv.get(i).getKeywordValue().getValueSource().getName());
                                    }
                                } else {
                                    sources.get(i).add(UNAVAILABLE);
                                }
                            }
                        }
                    }
                    // Each non-empty set is joined with '/' and the trailing slash is removed. For
                    // example, {A, B} becomes "A/B".
                    for (SortedSet<String> set : sources) {
                        if (!set.isEmpty()) {
                            StringBuilder sb = new StringBuilder();
                            for (String s : set) {
                                sb.append(s).append('/');
                            }
                            rm.addFlags(sb.replace(sb.length() - 1, sb.length(), "").toString());
                        }
                    }
                    chunk.addResultsMatrix(rm.build());
                    // The last chunk is sent regardless of its size, so the final response may
                    // hold fewer than chunkSize matrices, and the stream is then completed.
                    responseObserver.onNext(com.elmelix.mach.protobuf.Mach.GetResultsStreamResponse.newBuilder().addChunks(chunk.build()).build());
                    chunk.clearResultsMatrix();
                    rm.clearFlags();

                    responseObserver.onCompleted();
                    streamed = true;
                    results.clear();
                }
            }
        }
        // Reached without streaming only when options or checks ruled out the plain path. Earlier
        // failures have already returned with their own exception.
        if (!streamed) {
            messages.setException(
                    buildException(MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(UNABLE_TO_GET_RESULTS)));
        }
        mediator.getInlineOverrides().clearOverrides();
        mach.clearTemporaryOverrides();
    }

    /**
     * A null item becomes an invalid entry with blank keyword, unit, expression and user entry.
     * Its default units read NONE, as they do whenever the keyword, its quantity type or its
     * default unit name is missing.
     */
    private com.elmelix.mach.protobuf.Mach.RetrievalItem machToGrpcRetrievalItem(MachRetrievalItem item) {
        com.elmelix.mach.protobuf.Mach.RetrievalItem.Builder ri = com.elmelix.mach.protobuf.Mach.RetrievalItem.newBuilder();
        ri.setInvalid(item == null);
        ri.setKeyword(item == null ? toGrpcKeywordObject(null) : toGrpcKeywordObject(item.getKeyword()));
        ri.setUnit(buildUnitOfMeasure((item == null || item.getUnit() == null || item.getUnit().getName() == null) ? "" : item.getUnit().getName()));
        ri.setExpression(
                (item == null || item.getExpression() == null) ? "" : (
                        item.getExpression().getExpressionString() == null ? "" : item.getExpression().getExpressionString()));
        ri.setDefaultUnits(
                buildUnitOfMeasure(
                        (item == null || item.getKeyword() == null || item.getKeyword().getQuantityType() == null
                                || item.getKeyword().getDefaultUnit() == null
                                || item.getKeyword().getDefaultUnit().getName() == null) ?
                                NONE : item.getKeyword().getDefaultUnit().getName()));
        ri.setUserEntry((item == null || item.getUserEntry() == null) ? "" : item.getUserEntry());
        // An alias is appended to the user entry with an arrow separator. For example, entry "abc"
        // with alias "def" becomes "abc -> def".
        if (item != null && item.getAlias() != null) {
            ri.setUserEntry(ri.getUserEntry() + " -> " + item.getAlias());
        }
        return ri.build();
    }

    public static com.elmelix.mach.protobuf.Mach.UnitOfMeasure buildUnitOfMeasure(String unit) {
        return com.elmelix.mach.protobuf.Mach.UnitOfMeasure.newBuilder()
                .setUnitOfMeasure(unit).build();
    }

    /**
     * Clears the file entries so the lookup reads the named data set, and clears Mach messages so
     * displayMessages prints only this call's messages. The UUT name is read from the configurator
     * after the coordinate is initialized, as getUutsImpl does for each coordinate. Every failure
     * returns "".
     */
    protected String getUutImpl(String dataSetName, String dataSetCoordinate, com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages) {
        setFileDataStoreGeneralStorage(null, null);
        mach.clearMessages();
        MachDataSetName dsn = mach.createDataSetName(dataSetName);
        if (dsn == null) {
            displayMessages();
            messages.setException(
                    buildException(MachLib.getMsg(BAD_DATA_SET), MachLib.getMsg(BAD_DATA_SET_UUT) + dataSetName));
            return "";
        }
        try {
            MachDataSetCoordinate mdsCoordinate = mach.createDataSetCoordinate(dataSetCoordinate);
            if (mdsCoordinate == null) {
                displayMessages();
                messages.setException(
                        buildException(MachLib.getMsg(BAD_DATA_SET_COORDINATE), MachLib.getMsg(FAILURE_TO_FIND_COORDINATE)));
                return "";
            }

            mach.getValues().initializeCoordinate(mdsCoordinate);
        } catch (IllegalArgumentException ex) {
            displayMessages();
            messages.setException(
                    buildException(MachLib.getMsg(BAD_DATA_SET_COORDINATE), MachLib.getMsg(INVALID_COORDINATE)));
            return "";
        }
        String result = mediator.getConfigurator().getUutName();
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * Keeps the iteration order of the given names. From getUutsImpl that is HashSet order, which
     * is not specified.
     */
    private List<com.elmelix.mach.protobuf.Mach.UUTName> uutStringNamesToGrpcUutNames(Iterable<String> uutNames) {
        List<com.elmelix.mach.protobuf.Mach.UUTName> converted = new ArrayList<>();
        for (String uut : uutNames) {
            converted.add(buildUutName(uut));
        }
        return converted;
    }

    public static com.elmelix.mach.protobuf.Mach.UUTName buildUutName(String uut) {
        return com.elmelix.mach.protobuf.Mach.UUTName.newBuilder().setUutName(uut).build();
    }

    /**
     * A null list is reported as BAD_UUT_NAME for both the UUT and the data-set paths, and yields
     * an empty list. Each set is sent with one false enabled flag per mapped check set, so the
     * counts match the rule userStandardizedCheckSetsToMcs enforces when a client sends the sets
     * back.
     */
    private List<com.elmelix.mach.protobuf.Mach.StandardCheckSets> machToGrpcStandardCheckSets(List<MachStandardizedCheckSets> standardizedCheckSets, com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages) {
        if (standardizedCheckSets == null) {
            messages.setException(
                    buildException(MachLib.getMsg(BAD_UUT_NAME), MachLib.getMsg(BAD_UUT_NAME_MESSAGE)));
            return new ArrayList<>();
        }
        List<com.elmelix.mach.protobuf.Mach.StandardCheckSets> converted = new ArrayList<>();
        for (MachStandardizedCheckSets set : standardizedCheckSets) {
            ArrayList<Boolean> enabled = new ArrayList<>();
            enabled.addAll(Collections.nCopies(set.getMappedCheckSets().size(), false));
            // The type goes out as the enum constant name, such as "UUT", which the reverse
            // conversion accepts among UUT, GLOBAL and MODULE.
            converted.add(com.elmelix.mach.protobuf.Mach.StandardCheckSets.newBuilder()
                    .setName(set.getName())
                    .setType(set.getType().name())
                    .addAllCheckSet(machToGrpcCheckSets(set.getMappedCheckSets()))
                    .addAllEnabled(enabled)
                    .build());
        }
        return converted;
    }

    private List<com.elmelix.mach.protobuf.Mach.CheckSet> machToGrpcCheckSets(List<MachCheckSet> checkSets) {
        List<com.elmelix.mach.protobuf.Mach.CheckSet> converted = new ArrayList<>();
        for (MachCheckSet set : checkSets) {
            converted.add(com.elmelix.mach.protobuf.Mach.CheckSet.newBuilder()
                    .setName(set.getCheckName())
                    .addAllExpressions(set.getExpressions())
                    .build());
        }
        return converted;
    }

    /**
     * Creates the file only when it does not exist. Any exception, not just IOException, is
     * reported as FILE_EXCEPTION under the exception's simple class name, and close continues
     * either way.
     */
    private void checkFileToTouch(File file, com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages) {
        try {
            if (!file.exists()) {
                Path path = Paths.get(file.getPath());
                Files.createFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            messages.setException(
                    buildException(e.getClass().getSimpleName(), MachLib.getMsg(FILE_EXCEPTION)));
        }
    }

    /**
     * Strips all whitespace from the property value and splits it on commas. For example, " CSV,
     * XLS " becomes ["CSV", "XLS"]. A missing property yields an empty array.
     */
    protected String[] getFileTypesImpl(com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages) {
        try {
            String fileTypeList = mediator.getProperties().getProperty("com.britenor.mach.impl.MachDataFileType");
            return fileTypeList != null ? fileTypeList.replaceAll("\\s+", "").split(",") : new String[0];
        } catch (Exception ex) {
            ex.printStackTrace();
            messages.setException(
                    buildException(ex.getClass().getSimpleName(), MachLib.getMsg(UNEXPECTED_EXCEPTION)));
            return new String[0];
        }
    }


    /**
     * Records the wall-clock start and this thread's CPU time, then prints a header with the
     * counter that outputReplay has already incremented. displayEnd must run on the same thread,
     * because it reads the current thread's CPU time.
     */
    private void startMethod(String invoker) {
        if (replayMode) {
            return;
        }
        start = System.nanoTime();
        threadMxBean = ManagementFactory.getThreadMXBean();
        startCpuTime = threadMxBean.getThreadCpuTime(Thread.currentThread().getId());
        StringBuilder sb = new StringBuilder(64);
        sb.append(System.lineSeparator()).append("Instance ").append(counter).append(" ********************************").append(
                System.lineSeparator())
                .append(invoker).append(System.lineSeparator())
                .append("start: ").append(DATE_FORMAT.format(new Date()));
        System.out.println(sb.toString());
    }

    /**
     * Both entries are always removed first and re-added only when fileType is non-null. A null
     * type therefore clears them even when a file array is passed.
     */
    private void setFileDataStoreGeneralStorage(String[] file, String fileType) {
        mediator.getGeneralStorage().remove("MachAbstractFileDataStore.dataFile");
        mediator.getGeneralStorage().remove("MachAbstractFileDataStore.dataFileType");
        if (fileType != null) {
            mediator.getGeneralStorage().put("MachAbstractFileDataStore.dataFile", file);
            mediator.getGeneralStorage().put("MachAbstractFileDataStore.dataFileType", fileType);
        }
    }

    /**
     * Prints wall-clock and thread CPU time since startMethod. For example, 2500000 ns elapsed
     * prints "2.5ms". The flush pushes the line into the log file immediately.
     */
    private void displayEnd() {
        if (replayMode) {
            return;
        }
        StringBuilder sb = new StringBuilder(48);
        sb.append("  end: ").append(DATE_FORMAT.format(new Date()))
                .append("  Elapsed: ").append(longTimeFormat(System.nanoTime() - start)).append("ms")
                .append("  CPU time: ").append(longTimeFormat(
                        threadMxBean.getThreadCpuTime(Thread.currentThread().getId()) - startCpuTime)).append("ms");
        System.out.println(sb.toString());
        System.out.flush();
    }

    private String longTimeFormat(long time) {
        return DECIMAL_FORMAT.format(time / 1e6);
    }

    /**
     * Rejects a file type outside the configured list, rejects a data set named together with an
     * accepted file, then stores the file entries and checks the data set, coordinate, keyword
     * and, when given, the SPC coordinates, in that order. The diagnostics are written to a
     * temporary HTML file, read back as UTF-8 lines and returned. Every failure returns an empty
     * array with an exception.
     */
    @SuppressWarnings("CallToPrintStackTrace")
    protected String[] getDiagnosticResultsImpl(String dataSetName, String coordinate, String keywordString, double coverage,
            com.elmelix.mach.protobuf.Mach.UncertaintyType type, String spcDataSetName, String spcCoordinatesName, String overrides,
            MachDiagnosticLevel level, String fileType, String[] file,
            com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages) {
        MachUncertaintyType uncertaintyType = getMachUncertaintyType(type);
        // Trigger handling, Mach messages, inline overrides and temporary overrides are reset
        // before anything else, so neither the messages printed nor the overrides in effect come
        // from an earlier call.
        mediator.getConfigurator().getTriggerHandling().clear();
        mach.clearMessages();
        mediator.getInlineOverrides().clearOverrides();
        mach.clearTemporaryOverrides();
        try {
            boolean found = false;
            if (fileType != null) {
                String[] fileTypes = getFileTypesImpl(messages);
                for (String s : fileTypes) {
                    if (fileType.equalsIgnoreCase(s)) {
                        found = true;
                        break;
                    }
                }
            }
            String diagnosticFileType;
            String[] diagnosticFile;
            if (found) {
                diagnosticFileType = fileType;
                diagnosticFile = file;
            } else {
                diagnosticFileType = null;
                diagnosticFile = null;
            }
            if (diagnosticFileType != null && dataSetName != null && !dataSetName.isEmpty()) {
                messages.setException(
                        buildException(MachLib.getMsg(MACH_EXCEPTION), MachLib.getMsg(DATA_SET_NAME_FILE_TYPE_SET)));
                return new String[0];
            }
            setFileDataStoreGeneralStorage(diagnosticFile, diagnosticFileType);
            MachDataSetName dsn = mach.createDataSetName(dataSetName);
            // A data set that cannot be created is tolerated only when an accepted file type
            // supplies the data instead.
            if (dsn == null && diagnosticFileType == null) {
                displayMessages();
                messages.setException(
                        buildException(MachLib.getMsg(BAD_DATA_SET), MachLib.getMsg(BAD_DATA_SET_EXCEPTION_MESSAGE) + dataSetName));
                return new String[0];
            }
            MachDataSetCoordinate mdsc = mach.createDataSetCoordinate(coordinate);
            if (mdsc == null) {
                displayMessages();
                messages.setException(
                        buildException(MachLib.getMsg(BAD_DATA_SET_COORDINATE), dataSetName + " : " + coordinate));
                return new String[0];
            }
            MachKeyword keyword = mach.getKeywords().getKeyword(keywordString);
            if (keyword == null) {
                displayMessages();
                messages.setException(
                        buildException(MachLib.getMsg(BAD_KEYWORD), keywordString));
                return new String[0];
            }
            if (spcCoordinatesName != null) {
                // The SPC name is wrapped and then nulled when mach.getCoordinates cannot resolve
                // it, which leads to the BAD_DATA_SET report that follows.
                MachDataSetCoordinatesName spcCoordinates = new MachDataSetCoordinatesName(spcCoordinatesName);
                spcCoordinates = (mach.getCoordinates(spcCoordinates) == null) ? null : spcCoordinates;
                if (spcCoordinates == null) {
                    displayMessages();
                    messages.setException(
                            buildException(
                                    MachLib.getMsg(BAD_DATA_SET), MachLib.getMsg(BAD_DATA_SET_SPC_EXCEPTION_MESSAGE) + spcCoordinatesName));
                    return new String[0];
                }
            }
            // The diagnostic writer needs a file path, so a temporary file is created, filled by
            // getDiagnosticResults, read back, and then deleted.
            Path htmlFile = Files.createTempFile("mach_diagnose_", ".html");
            String diagramDirectory = MachLib.getRequiredProperty("com.britenor.mach.diagnose.uutImages", mediator.getProperties());
            mach.getValues().getDiagnosticResults(mdsc, keyword, uncertaintyType, spcDataSetName, spcCoordinatesName, coverage, level, null, htmlFile, diagramDirectory, overrides);
            List<String> result = Files.readAllLines(htmlFile, StandardCharsets.UTF_8);
            Files.deleteIfExists(htmlFile);
            mediator.getInlineOverrides().clearOverrides();
            mach.clearTemporaryOverrides();
            return result.toArray(new String[0]);
        } catch (MachRuntimeException ex) {
            ex.printStackTrace();
            messages.setException(
                    buildException(MachLib.getMsg(MACH_EXCEPTION), ex.getLocalizedMessage())).build();
            return new String[0];
        } catch (IOException e) {
            e.printStackTrace();
            messages.setException(
                    buildException(MachLib.getMsg(MACH_EXCEPTION), MachLib.getMsg(FAILED_TO_CREATE_HTML))).build();
            return new String[0];
        }
    }

    // Writes the call name and its arguments to the replay file.
    private void outputReplay(String invoker, Object... varargs) {
        // The counter advances before the replay-mode check, so instance numbers stay in step
        // whether or not the replay file is written.
        counter++;
        if (replayMode) {
            return;
        }
        // Each argument becomes one or more lines. Arrays and repeated structures are preceded by
        // a count line so a reader knows how many lines follow. For example, a String[] of "a" and
        // "b" writes "2", "a", "b".
        StringBuilder sb = new StringBuilder(48 + 16 * varargs.length);
        sb.append("Instance ").append(counter).append(" ********************************").append(
                System.lineSeparator())
                .append(invoker).append(System.lineSeparator());
        for (Object o : varargs) {
            if (o == null) {
                sb.append("null");
                sb.append(System.lineSeparator());
            } else if (o instanceof String || o instanceof Double || o instanceof Boolean || o instanceof Integer || o instanceof Long) {
                sb.append(o).append(System.lineSeparator());
            } else if (o instanceof com.elmelix.mach.protobuf.Mach.UncertaintyType) {
                sb.append(((com.elmelix.mach.protobuf.Mach.UncertaintyType) o).toString()).append(System.lineSeparator());
            } else if (o instanceof String[]) {
                String[] strings = (String[]) o;
                sb.append(strings.length).append(System.lineSeparator());
                for (String s : strings) {
                    sb.append(s).append(System.lineSeparator());
                }
            } else if (o instanceof com.elmelix.mach.protobuf.Mach.RequestOptions) {
                com.elmelix.mach.protobuf.Mach.RequestOptions options = (com.elmelix.mach.protobuf.Mach.RequestOptions) o;
                sb.append(options.getRequestOptionsCount()).append(System.lineSeparator());
                for (int i = 0; i < options.getRequestOptionsCount(); i++) {
                    com.elmelix.mach.protobuf.Mach.RequestOption ro = options.getRequestOptions(i);
                    sb.append(ro.getRequestOptionName()).append(System.lineSeparator())
                            .append(ro.getRequestOptionDescription()).append(System.lineSeparator());
                }
            } else if (o instanceof com.elmelix.mach.protobuf.Mach.CheckSet) {
                com.elmelix.mach.protobuf.Mach.CheckSet cs = (com.elmelix.mach.protobuf.Mach.CheckSet) o;
                outputCheckSet(sb, cs);
            } else if (o instanceof com.elmelix.mach.protobuf.Mach.CheckSet[]) {
                com.elmelix.mach.protobuf.Mach.CheckSet[] cs = (com.elmelix.mach.protobuf.Mach.CheckSet[]) o;
                sb.append(cs.length).append(System.lineSeparator());
                for (com.elmelix.mach.protobuf.Mach.CheckSet set : cs) {
                    outputCheckSet(sb, set);
                }
            } else if (o instanceof com.elmelix.mach.protobuf.Mach.StandardCheckSets) {
                com.elmelix.mach.protobuf.Mach.StandardCheckSets scs = (com.elmelix.mach.protobuf.Mach.StandardCheckSets) o;
                sb.append(scs.getCheckSetCount()).append(System.lineSeparator());
                outputStandCheckSets(sb, scs);
            } else if (o instanceof com.elmelix.mach.protobuf.Mach.StandardCheckSets[]) {
                com.elmelix.mach.protobuf.Mach.StandardCheckSets[] scs = (com.elmelix.mach.protobuf.Mach.StandardCheckSets[]) o;
                sb.append(scs.length).append(System.lineSeparator());
                for (com.elmelix.mach.protobuf.Mach.StandardCheckSets set : scs) {
                    outputStandCheckSets(sb, set);
                }
            } else if (o instanceof com.elmelix.mach.protobuf.Mach.RetrievalItems) {
                com.elmelix.mach.protobuf.Mach.RetrievalItems items = (com.elmelix.mach.protobuf.Mach.RetrievalItems) o;
                sb.append(items.getRetrievalItemListCount()).append(System.lineSeparator());
                // Each item writes twelve fixed lines plus one line per alias: the two invalid
                // flags, name, description, quantity type, alias count, the aliases, keyword type,
                // default keyword unit, unit, default units, expression and user entry.
                for (int x = 0; x < items.getRetrievalItemListCount(); x++) {
                    com.elmelix.mach.protobuf.Mach.RetrievalItem item = items.getRetrievalItemList(x);
                    com.elmelix.mach.protobuf.Mach.KeywordObject keyword = item.getKeyword();
                    sb.append(item.getInvalid()).append(System.lineSeparator())
                            .append(keyword.getInvalid()).append(System.lineSeparator())
                            .append(keyword.getKeywordName()).append(System.lineSeparator())
                            .append(keyword.getKeywordDescription()).append(System.lineSeparator())
                            .append(keyword.getQuantityType().getQuantityTypeName()).append(System.lineSeparator())
                            .append(keyword.getAliases().getAliasNameCount()).append(System.lineSeparator());
                    for (int i = 0; i < keyword.getAliases().getAliasNameCount(); i++) {
                        sb.append(keyword.getAliases().getAliasName(i)).append(System.lineSeparator());
                    }
                    sb.append(keyword.getKeywordType().name()).append(System.lineSeparator())
                            .append(keyword.getDefaultKeywordUnit().getUnitOfMeasure()).append(System.lineSeparator())
                            .append(item.getUnit().getUnitOfMeasure()).append(System.lineSeparator())
                            .append(item.getDefaultUnits().getUnitOfMeasure()).append(System.lineSeparator())
                            .append(item.getExpression()).append(System.lineSeparator())
                            .append(item.getUserEntry()).append(System.lineSeparator());
                }
            } else {
                // Any other argument type throws. Since handlers call outputReplay before any
                // processing, adding an argument of a new type here requires a matching branch, or
                // the RPC fails outside replay mode.
                throw new MachRuntimeException("Unrecognized object: " + o.getClass().getName());
            }
        }
        // println adds another line separator, so consecutive entries are separated by a blank
        // line. The flush writes each entry through at once.
        replayFile.println(sb.toString());
        replayFile.flush();
    }

    /**
     * Writes the name, the expression count, then one line per expression.
     */
    private void outputCheckSet(StringBuilder sb, com.elmelix.mach.protobuf.Mach.CheckSet cs) {
        sb.append(cs.getName()).append(System.lineSeparator())
                .append(cs.getExpressionsCount()).append(System.lineSeparator());
        for (int i = 0; i < cs.getExpressionsCount(); i++) {
            String s = cs.getExpressions(i);
            sb.append(s).append(System.lineSeparator());
        }
    }

    /**
     * Writes the name, the type, the number of enabled flags and the flags one per line, a further
     * count line, then each check set through outputCheckSet.
     */
    private void outputStandCheckSets(StringBuilder sb, com.elmelix.mach.protobuf.Mach.StandardCheckSets scs) {
        sb.append(scs.getName()).append(System.lineSeparator())
                .append(scs.getType()).append(System.lineSeparator())
                .append(scs.getEnabledCount()).append(System.lineSeparator());
        for (int x = 0; x < scs.getEnabledCount(); x++) {
            boolean b = scs.getEnabled(x);
            sb.append(b).append(System.lineSeparator());
        }
        sb.append(scs.getEnabledCount()).append(System.lineSeparator());
        for (int i = 0; i < scs.getCheckSetCount(); i++) {
            com.elmelix.mach.protobuf.Mach.CheckSet cs = scs.getCheckSet(i);
            outputCheckSet(sb, cs);
        }
    }

    /**
     * Prints Mach's collected messages to System.err, which the constructor redirected to the log
     * file. Callers clear the messages at the start of their work so only the current call's
     * messages appear.
     */
    private void displayMessages() {
        for (String s : mach.getMessages()) {
            System.err.println(s);
        }
        System.err.flush();
    }

    private com.elmelix.mach.protobuf.Mach.Exception buildException(String name, String message) {
        // The exception name is used as given; only a null message is replaced by
        // EXCEPTION_NO_MESSAGE.
        String exceptionMessage = (message == null) ? MachLib.getMsg(EXCEPTION_NO_MESSAGE) : message;
        return com.elmelix.mach.protobuf.Mach.Exception.newBuilder()
                .setExceptionName(name)
                .setExceptionMessage(exceptionMessage)
                .build();
    }

    /**
     * Only MODEL and SPC map to Mach types. Every other protobuf value maps to null, which the
     * callers treat as no uncertainty.
     */
    private MachUncertaintyType getMachUncertaintyType(com.elmelix.mach.protobuf.Mach.UncertaintyType type) {
        switch (type) {
            case MODEL:
                return MachUncertaintyType.MODEL;
            case SPC:
                return MachUncertaintyType.SPC;
            default:
                return null;
        }
    }

    private com.elmelix.mach.protobuf.Mach.ResponseMessages buildResponseMessagesException(com.elmelix.mach.protobuf.Mach.Exception exception) {
        return com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder()
                .setException(exception).build();
    }

    private com.elmelix.mach.protobuf.Mach.ResponseMessages buildResponseMessagesMessage(String message) {
        return com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder()
                .addMessageLines(message).build();
    }

    protected String getRevisionNumberImpl() {
        return mach.getRevisionNumber();
    }

    /**
     * The find and match Impl methods pass their results row 0 as parameters and row 1 as
     * channels.
     */
    public static com.elmelix.mach.protobuf.Mach.KeywordResults buildKeywordResults(Iterable<String> parameters,
            Iterable<String> channels) {
        return com.elmelix.mach.protobuf.Mach.KeywordResults.newBuilder()
                .addAllChannels(channels).addAllParameters(parameters).build();
    }

    /**
     * No options means the single DATA section. Each listed option becomes one section, duplicates
     * included. For example, two unknown names become [DATA, DATA]. The valid names are collected
     * upper-cased and trimmed so the comparison ignores case and surrounding spaces.
     */
    private List<MachDataSection> requestOptionsToListMachDataSection(com.elmelix.mach.protobuf.Mach.RequestOptions ros, com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages) {
        if (ros.getRequestOptionsCount() == 0 || ros == null) {
            List<MachDataSection> list = new ArrayList<>();
            list.add(MachDataSection.DATA);
            return list;
        }
        HashSet<String> mdsNames = new HashSet<>();
        for (MachDataSection mds : MachDataSection.values()) {
            mdsNames.add(mds.getName().toUpperCase().trim());
        }
        List<MachDataSection> list = new ArrayList<>();
        for (com.elmelix.mach.protobuf.Mach.RequestOption ro : ros.getRequestOptionsList()) {
            list.add(requestOptionToMachDataSection(ro, mdsNames, messages));
        }
        return list;
    }

    /**
     * The name is normalized the same way as the collected set, so a name found in the set always
     * has a matching constant, and findFirst cannot come up empty.
     */
    private MachDataSection requestOptionToMachDataSection(com.elmelix.mach.protobuf.Mach.RequestOption ro, Set<String> mdsNames, com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages) {
        String requestedType = ro.getRequestOptionName().toUpperCase().trim();
        if (mdsNames.contains(requestedType)) {
            // a name that getRequestOptions lists, such as "$HEADER"
            return Arrays.stream(MachDataSection.values())
                    .filter(mds -> mds.getName().toUpperCase().trim().equals(requestedType)).findFirst().get();
        } else {
            // An unknown option adds two message lines and falls back to DATA without setting an
            // exception, so the retrieval still runs.
            messages.addMessageLines(MachLib.getMsg(UNKNOWN_REQUEST_OPTION) + ro.getRequestOptionName());
            messages.addMessageLines(MachLib.getMsg(USING_DEFAULT_REQUEST_OPTION));
            return MachDataSection.DATA;
        }
    }

    /**
     * Each user check set keeps its name and expressions in order. The third constructor argument
     * is passed as null.
     */
    private List<MachCheckSet> userCheckSetsToMachCheckSet(List<com.elmelix.mach.protobuf.Mach.CheckSet> userChecks) {
        if (userChecks.isEmpty()) {
            return new ArrayList<>();
        }
        List<MachCheckSet> userCheckSets = new ArrayList<>(userChecks.size());
        for (com.elmelix.mach.protobuf.Mach.CheckSet check : userChecks) {
            MachCheckSet checkSet = new MachCheckSet(check.getName(), getListOfExpressions(check), null);
            userCheckSets.add(checkSet);
        }
        return userCheckSets;
    }

    private List<String> getListOfExpressions(com.elmelix.mach.protobuf.Mach.CheckSet set) {
        List<String> expressions = new ArrayList<>();
        for (int i = 0; i < set.getExpressionsCount(); i++) {
            expressions.add(set.getExpressions(i));
        }
        return expressions;
    }

    /**
     * Enabled flags and check sets are paired by index and must have equal counts. Only enabled
     * check sets are kept, so a set with every flag false is added with no checks. The type is
     * matched ignoring case and surrounding spaces, so " module " is accepted. The first invalid
     * set sets an exception and returns an empty list, discarding sets already converted.
     */
    private List<MachStandardizedCheckSets> userStandardizedCheckSetsToMcs(List<com.elmelix.mach.protobuf.Mach.StandardCheckSets> userSet, com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages) {
        if (userSet.isEmpty()) {
            return new ArrayList<>();
        }
        List<MachStandardizedCheckSets> standardizedChecks = new ArrayList<>(userSet.size());
        for (com.elmelix.mach.protobuf.Mach.StandardCheckSets standardSet : userSet) {
            List<MachCheckSet> checkSets = new ArrayList<>();
            if (standardSet.getCheckSetCount() != standardSet.getEnabledList().size()) {
                messages.setException(buildException(
                        MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(CHECK_SET_ENABLED_UNEQUAL_LENGTH)));
                return new ArrayList<>();
            }
            for (int i = 0; i < standardSet.getCheckSetCount(); i++) {
                if (standardSet.getEnabled(i)) {
                    com.elmelix.mach.protobuf.Mach.CheckSet check = standardSet.getCheckSet(i);
                    MachCheckSet checkSet = new MachCheckSet(check.getName(), getListOfExpressions(check), null);
                    checkSets.add(checkSet);
                }
            }
            MachStandardizedCheckSets.StandardizedCheckType type;
            String givenType = standardSet.getType().toUpperCase().trim();
            if ("UUT".equals(givenType)) {
                type = MachStandardizedCheckSets.StandardizedCheckType.UUT;
            } else if ("GLOBAL".equals(givenType)) {
                type = MachStandardizedCheckSets.StandardizedCheckType.GLOBAL;
            } else if ("MODULE".equals(givenType)) {
                type = MachStandardizedCheckSets.StandardizedCheckType.MODULE;
            } else {
                messages.setException(buildException(
                        MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(UNRECOGNIZED_TYPE_STANDARDIZED_CHECK_SET)));
                return new ArrayList<>();
            }
            standardizedChecks.add(new MachStandardizedCheckSets(type, standardSet.getName(), checkSets));
        }
        return standardizedChecks;
    }

    /**
     * Accepts three dot-separated parts: the literal "Mach" followed by two integers. "Mach.12.3"
     * passes, while "mach.1.2", "Mach.x.3" and "Mach.1.2.3" fail. String.split drops trailing
     * empty parts, so "Mach.1.2." also passes. parseInt accepts signs, so "Mach.-1.+2" passes too,
     * while "Mach.99999999999.1" overflows int and fails.
     */
    private boolean uutNameCorrectFormat(String uutName) {
        if (uutName == null) {
            return false;
        }
        String[] parts = uutName.split("\\.");
        if (parts.length != 3 || !"Mach".equals(parts[0])) {
            return false;
        }
        try {
            Integer.parseInt(parts[1]);
            Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static com.elmelix.mach.protobuf.Mach.QuantityType buildQuantityType(String quanityType) {
        return com.elmelix.mach.protobuf.Mach.QuantityType.newBuilder()
                .setQuantityTypeName(quanityType)
                .build();
    }

    public static com.elmelix.mach.protobuf.Mach.Aliases buildAliases(List<String> aliases) {
        return com.elmelix.mach.protobuf.Mach.Aliases.newBuilder().addAllAliasName(aliases).build();
    }

    /**
     * mach.getStandardizedChecks returning null is reported as BAD_UUT_NAME by
     * machToGrpcStandardCheckSets, with an empty check set list.
     */
    protected com.elmelix.mach.protobuf.Mach.GetUUTCheckSetsResponse getUutChecksSetsImpl(String uutName) {
        List<MachStandardizedCheckSets> standardChecksList = mach.getStandardizedChecks(uutName);
        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        List<com.elmelix.mach.protobuf.Mach.StandardCheckSets> checks = machToGrpcStandardCheckSets(standardChecksList, messages);
        return com.elmelix.mach.protobuf.Mach.GetUUTCheckSetsResponse.newBuilder()
                .addAllCheckSets(checks).setMessages(messages.build()).build();
    }

    /**
     * Concatenates row 2 of a process result without separators into one message line. For
     * example, ["a", "b"] gives "ab". The result must have at least three rows.
     */
    private String buildMessageFromResult(String[][] result) {
        StringBuilder error = new StringBuilder();
        for (int i = 0; i < result[2].length; i++) {
            error.append(result[2][i]);
        }
        return error.toString();
    }

    public static com.elmelix.mach.protobuf.Mach.RetrievalItem buildRetrievalItem(boolean invalid,
            com.elmelix.mach.protobuf.Mach.KeywordObject keyword, String unit,
            String defaultUnit, String expression, String userEntry) {
        return com.elmelix.mach.protobuf.Mach.RetrievalItem.newBuilder().setInvalid(invalid)
                .setKeyword(keyword).setDefaultUnits(buildUnitOfMeasure(defaultUnit))
                .setUnit(buildUnitOfMeasure(unit)).setExpression(expression)
                .setUserEntry(userEntry).build();
    }

    public static com.elmelix.mach.protobuf.Mach.CheckSet buildCheckSet(String name, String[] expressions) {
        return com.elmelix.mach.protobuf.Mach.CheckSet.newBuilder().setName(name).addAllExpressions(Arrays.asList(expressions)).build();
    }

    // Sends the chunk once it holds chunkSize matrices, then empties it.
    private void chunkCheck(com.elmelix.mach.protobuf.Mach.ResultsMatrixChunk.Builder chunk,
            long chunkSize, StreamObserver<com.elmelix.mach.protobuf.Mach.GetResultsStreamResponse> responseObserver) {
        // An equality test is enough because every add to the chunk is followed by this call, so
        // the matrix count reaches chunkSize exactly and never passes it.
        if (chunk.getResultsMatrixCount() == chunkSize) {
            responseObserver.onNext(com.elmelix.mach.protobuf.Mach.GetResultsStreamResponse.newBuilder().addChunks(chunk.build()).build());
            chunk.clearResultsMatrix();
        }
    }

    public static com.elmelix.mach.protobuf.Mach.RequestOption buildRequestOption(String name, String description) {
        return com.elmelix.mach.protobuf.Mach.RequestOption.newBuilder()
                .setRequestOptionName(name)
                .setRequestOptionDescription(description)
                .build();
    }

    /**
     * A null keyword list from mach is reported as BAD_UUT_NAME. A MachRuntimeException is
     * reported under its class name and localized message. Each keyword is converted through
     * toGrpcKeywordObject.
     */
    protected List<com.elmelix.mach.protobuf.Mach.KeywordObject> getCalculatedKeywordsImpl(
            String uutName, com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages
    ) {
        mach.clearMessages();
        try {
            List<MachKeyword> list = mach.getCalculatedKeywords(uutName);
            if (list == null) {
                displayMessages();
                messages.setException(
                        buildException(
                                MachLib.getMsg(INVALID_INPUTS), MachLib.getMsg(BAD_UUT_NAME)));
                return new ArrayList<>();
            }
            List<com.elmelix.mach.protobuf.Mach.KeywordObject> listOfGrpcKeywords = new ArrayList<>();
            for (MachKeyword kw : list) {
                listOfGrpcKeywords.add(toGrpcKeywordObject(kw));
            }
            return listOfGrpcKeywords;
        } catch (MachRuntimeException ex) {
            displayMessages();
            ex.printStackTrace();
            messages.setException(
                    buildException(ex.getClass().getSimpleName(), ex.getLocalizedMessage()));
            return new ArrayList<>();
        }
    }

    public static com.elmelix.mach.protobuf.Mach.StandardCheckSets buildStandardCheckSets(String name,
            String type, Iterable<Boolean> enabled, Iterable<com.elmelix.mach.protobuf.Mach.CheckSet> checkSets) {
        return com.elmelix.mach.protobuf.Mach.StandardCheckSets.newBuilder()
                .setName(name).setType(type).addAllCheckSet(checkSets)
                .addAllEnabled(enabled).build();
    }

    /**
     * The checks run in order: an EXTERNAL channel keyword, an EXTERNAL parameter keyword, a
     * non-validated keyword, then everything else as calculated. A channel keyword whose type is
     * not EXTERNAL therefore ends up NON_VALIDATED or CALCULATED. A null keyword gives INVALID.
     */
    public static com.elmelix.mach.protobuf.Mach.KeywordType toGrpcKeywordType(MachKeyword mk) {
        int keywordType = com.elmelix.mach.protobuf.Mach.KeywordType.INVALID_VALUE;

        if (mk == null) {
            return com.elmelix.mach.protobuf.Mach.KeywordType.forNumber(keywordType);
        }
        if ((mk.getKeywordType() == MachKeyword.KeywordType.EXTERNAL) && (mk instanceof MachChannelKeyword)) {
            keywordType = com.elmelix.mach.protobuf.Mach.KeywordType.CHANNEL_VALUE;
        } else if ((mk.getKeywordType() == MachKeyword.KeywordType.EXTERNAL) && (mk instanceof MachParameterKeyword)) {
            keywordType = com.elmelix.mach.protobuf.Mach.KeywordType.PARAMETER_VALUE;
        } else if (mk instanceof MachNonValidatedKeyword) {
            keywordType = com.elmelix.mach.protobuf.Mach.KeywordType.NON_VALIDATED_VALUE;
        } else {
            keywordType = com.elmelix.mach.protobuf.Mach.KeywordType.CALCULATED_VALUE;
        }
        return com.elmelix.mach.protobuf.Mach.KeywordType.forNumber(keywordType);
    }

    /**
     * Every missing part becomes an empty value, so the built object never holds nulls. The
     * default unit is left "" when the quantity type is missing or named "Unknown", even if a
     * default unit exists.
     */
    public static com.elmelix.mach.protobuf.Mach.KeywordObject toGrpcKeywordObject(MachKeyword mk) {
        com.elmelix.mach.protobuf.Mach.KeywordObject.Builder k = com.elmelix.mach.protobuf.Mach.KeywordObject.newBuilder();
        k.setInvalid(mk == null);
        k.setKeywordName(mk == null ? "" : (mk.getName() == null ? "" : mk.getName()));
        k.setKeywordDescription(
                mk == null ? "" : (mk.getDescription() == null ? "" : mk.getDescription()));
        k.setQuantityType(buildQuantityType(mk == null ? "" : (mk.getQuantityType() == null
                || mk.getQuantityType().getName() == null ? "" : mk.getQuantityType().getName())));
        k.setAliases(buildAliases(mk == null ? new ArrayList<>()
                : (mk.getAliases() == null ? new ArrayList<>()
                        : Arrays.asList(mk.getAliases().toArray(new String[0])))));
        k.setKeywordType(toGrpcKeywordType(mk));
        k.setDefaultKeywordUnit(
                buildUnitOfMeasure(
                        (mk == null || mk.getQuantityType() == null || "Unknown".equals(mk.getQuantityType().getName())
                                || mk.getDefaultUnit() == null || mk.getDefaultUnit().getName() == null) ? "" : mk.getDefaultUnit().getName()));
        return k.build();
    }

    public static com.elmelix.mach.protobuf.Mach.RetrievalItems buildRetrievalItems(
            Iterable<com.elmelix.mach.protobuf.Mach.RetrievalItem> retrievalItems
    ) {
        return com.elmelix.mach.protobuf.Mach.RetrievalItems.newBuilder().addAllRetrievalItemList(retrievalItems).build();
    }

    /**
     * Initializes each coordinate in the parsed range in turn and reads the configurator's UUT
     * name after each one. The names are collected in a HashSet so each distinct UUT appears once,
     * in unspecified order. Parse failures and an IllegalArgumentException from initialization are
     * reported with distinct messages.
     */
    protected List<com.elmelix.mach.protobuf.Mach.UUTName> getUutsImpl(String dataSetName, String dataSetCoordinates, com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages) {
        setFileDataStoreGeneralStorage(null, null);
        mach.clearMessages();
        MachDataSetName dsn = mach.createDataSetName(dataSetName);
        if (dsn == null) {
            displayMessages();
            messages.setException(
                    buildException(MachLib.getMsg(BAD_DATA_SET), MachLib.getMsg(BAD_DATA_SET_UUTS) + dataSetName));
            return new ArrayList<>();
        }
        try {
            MachDataSetCoordinates mdsCoordinates = mach.getCoordinates(dataSetCoordinates);
            if (mdsCoordinates == null || mdsCoordinates.getRanges().isEmpty()) {
                displayMessages();
                messages.setException(
                        buildException(MachLib.getMsg(BAD_DATA_SET_COORDINATES), MachLib.getMsg(PARSE_COORDINATES_FAILURE)));

                return new ArrayList<>();
            }

            Set<String> referencedUuts = new HashSet<>();
            Iterator<MachDataSetCoordinate> iter = mdsCoordinates.iterator();
            while (iter.hasNext()) {
                MachDataSetCoordinate mdsCoordinate = iter.next();
                mach.getValues().initializeCoordinate(mdsCoordinate);
                String result = mediator.getConfigurator().getUutName();
                if (result != null) {
                    referencedUuts.add(result);
                }
            }
            return uutStringNamesToGrpcUutNames(referencedUuts);
        } catch (IllegalArgumentException ex) {
            displayMessages();
            messages.setException(
                    buildException(MachLib.getMsg(BAD_DATA_SET_COORDINATES), MachLib.getMsg(INVALID_COORDINATES)));
            return new ArrayList<>();
        }
    }

    protected com.elmelix.mach.protobuf.Mach.RetrievalItems getRetrievalItemsImpl(
            String[] retrievalStrings, com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages
    ) {
        // A fixed UUT is set on trigger handling before validation, so items are validated against
        // that UUT rather than one left over from an earlier request.
        mediator.getConfigurator().getTriggerHandling().setUUT(
                "Mach.None.1");
        try {
            List<MachRetrievalItem> lmri = mach.getValues().validateRetrievalItems(Arrays.asList(retrievalStrings), MachValidationLevel.FORGIVING);
            com.elmelix.mach.protobuf.Mach.RetrievalItem[] ri = new com.elmelix.mach.protobuf.Mach.RetrievalItem[lmri.size()];
            // One message line is added per item, paired with retrievalStrings by index: "" for an
            // item that resolved to a keyword, expression or script, otherwise that item's error
            // text. For example, three items with a bad second one give ["", error, ""].
            for (int i = 0; i < ri.length; i++) {
                ri[i] = machToGrpcRetrievalItem(lmri.get(i));
                if (lmri.get(i) != null && (lmri.get(i).getKeyword() != null
                        || lmri.get(i).getExpression() != null || lmri.get(i).getScript() != null)) {
                    messages.addMessageLines("");
                } else {
                    // Mediator messages are cleared and the failing string is validated again
                    // alone, so the messages collected belong to this item only. They are joined
                    // with line separators.
                    mediator.clearMessages();
                    List<String> problemString = new ArrayList<>(1);
                    problemString.add(retrievalStrings[i]);
                    mach.getValues().validateRetrievalItems(problemString, MachValidationLevel.FORGIVING);
                    List<String> errorMessages = mediator.getMessages();
                    StringBuilder sb = new StringBuilder();
                    boolean firstTime = true;
                    for (String s : errorMessages) {
                        if (firstTime) {
                            firstTime = false;
                        } else {
                            sb.append(System.lineSeparator());
                        }
                        sb.append(s);
                    }
                    messages.addMessageLines(sb.toString());
                }
            }
            return buildRetrievalItems(Arrays.asList(ri));
        } catch (MachRuntimeException ex) {
            displayMessages();
            ex.printStackTrace();
            messages.setException(
                    buildException(ex.getClass().getSimpleName(), ex.getLocalizedMessage()));
            return com.elmelix.mach.protobuf.Mach.RetrievalItems.newBuilder().build();
        }
    }

    /**
     * Any exception is caught. Its message may be null, which buildException replaces with
     * EXCEPTION_NO_MESSAGE.
     */
    protected List<com.elmelix.mach.protobuf.Mach.UUTName> getUutNamesImpl(com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages) {
        mach.clearMessages();
        try {
            List<String> list = mediator.getConfigurator().getMachReleasedLatestUUTs();
            return uutStringNamesToGrpcUutNames(list);
        } catch (Exception ex) {
            displayMessages();
            ex.printStackTrace();
            messages.setException(
                    buildException(ex.getClass().getSimpleName(), ex.getMessage()));
            return new ArrayList<>();
        }
    }

    protected com.elmelix.mach.protobuf.Mach.FindMeasuredKeywordsResponse findMeasuredKeywordsImpl(String uutName,
            com.elmelix.mach.protobuf.Mach.RetrievalItems items
    ) {
        // Items flagged invalid are dropped here, unlike getResultsImpl, which keeps them as ""
        // placeholders.
        int itemsLength = items.getRetrievalItemListCount();
        List<String> retrievalList = new ArrayList<>(itemsLength);
        for (int i = 0; i < itemsLength; i++) {
            com.elmelix.mach.protobuf.Mach.RetrievalItem item = items.getRetrievalItemList(i);
            if (!item.getInvalid()) {
                retrievalList.add(item.getUserEntry());
            }
        }
        MachFindMeasured mfm = new MachFindMeasured(mach);
        String[][] results;
        try {
            results = mfm.process(uutName, retrievalList);
        } catch (MachRuntimeException e) {
            displayMessages();
            e.printStackTrace();
            return com.elmelix.mach.protobuf.Mach.FindMeasuredKeywordsResponse.newBuilder().setMessages(
                    buildResponseMessagesException(
                            buildException(e.getClass().getSimpleName(), e.getLocalizedMessage()))).build();
        }
        // The results rows are used as parameters, channels and message parts, respectively.
        com.elmelix.mach.protobuf.Mach.KeywordResults kr = buildKeywordResults(Arrays.asList(results[0]), Arrays.asList(results[1]));
        return com.elmelix.mach.protobuf.Mach.FindMeasuredKeywordsResponse.newBuilder()
                .setKeywordResults(kr)
                .setMessages(buildResponseMessagesMessage(buildMessageFromResult(results)))
                .build();
    }

    protected com.elmelix.mach.protobuf.Mach.MatchCalculatedMeasuredResponse matchCalculatedMeasuredImpl(
            com.elmelix.mach.protobuf.Mach.RetrievalItems items, String uutName,
            String[] parameters, String[] channels
    ) {
        int itemsSize = items.getRetrievalItemListCount();
        List<String> retrievalList = new ArrayList<>(itemsSize);
        for (int i = 0; i < itemsSize; i++) {
            com.elmelix.mach.protobuf.Mach.RetrievalItem item = items.getRetrievalItemList(i);
            if (!item.getInvalid()) {
                retrievalList.add(item.getUserEntry());
            }
        }
        // Parameters come first, then channels, in one keyword list handed to MachMatchCalcMeas
        // together with the valid retrieval entries.
        List<String> keywords = new ArrayList<>(parameters.length + channels.length);
        keywords.addAll(Arrays.asList(parameters));
        keywords.addAll(Arrays.asList(channels));
        MachMatchCalcMeas mmcm = new MachMatchCalcMeas(mach);
        String[][] results;
        try {
            results = mmcm.process(uutName, retrievalList, keywords);
        } catch (MachRuntimeException e) {
            displayMessages();
            e.printStackTrace();
            return com.elmelix.mach.protobuf.Mach.MatchCalculatedMeasuredResponse.newBuilder().setMessages(
                    buildResponseMessagesException(
                            buildException(e.getClass().getSimpleName(), e.getLocalizedMessage()))).build();
        }
        com.elmelix.mach.protobuf.Mach.KeywordResults kr = buildKeywordResults(Arrays.asList(results[0]), Arrays.asList(results[1]));
        return com.elmelix.mach.protobuf.Mach.MatchCalculatedMeasuredResponse.newBuilder().setKeywordResults(kr)
                .setMessages(buildResponseMessagesMessage(buildMessageFromResult(results)))
                .build();
    }

    protected com.elmelix.mach.protobuf.Mach.FindCalculatedKeywordsResponse findCalculatedKeywordsImpl(String uutName,
            String[] parameters, String[] channels) {
        // Measured keywords are passed as parameters followed by channels. The result rows map to
        // parameters, channels and message text as in the other find methods.
        List<String> measuredKeywordsIn = new ArrayList<>(parameters.length + channels.length);
        measuredKeywordsIn.addAll(Arrays.asList(parameters));
        measuredKeywordsIn.addAll(Arrays.asList(channels));
        MachFindCalculated mfc = new MachFindCalculated(mach);
        String[][] results;
        try {
            results = mfc.process(uutName, measuredKeywordsIn);
        } catch (MachRuntimeException e) {
            displayMessages();
            e.printStackTrace();
            return com.elmelix.mach.protobuf.Mach.FindCalculatedKeywordsResponse.newBuilder()
                    .setMessages(
                            buildResponseMessagesException(buildException(e.getClass().getSimpleName(), e.getLocalizedMessage())))
                    .build();
        }
        com.elmelix.mach.protobuf.Mach.KeywordResults kr = buildKeywordResults(Arrays.asList(results[0]), Arrays.asList(results[1]));
        return com.elmelix.mach.protobuf.Mach.FindCalculatedKeywordsResponse.newBuilder()
                .setKeywordResults(kr)
                .setMessages(buildResponseMessagesMessage(buildMessageFromResult(results)))
                .build();
    }

    /**
     * The data set name is checked through createDataSetName before the file entries are cleared.
     * Coordinates that cannot be parsed or that have no ranges are rejected. A null list from
     * getStandardizedChecks is reported as BAD_UUT_NAME by machToGrpcStandardCheckSets.
     */
    protected com.elmelix.mach.protobuf.Mach.GetDataSetCheckSetsResponse getDataSetCheckSetsImpl(String dataSetName, String coordinates) {
        if (mach.createDataSetName(dataSetName) == null) {
            displayMessages();
            return com.elmelix.mach.protobuf.Mach.GetDataSetCheckSetsResponse.newBuilder()
                    .setMessages(
                            buildResponseMessagesException(
                                    buildException(MachLib.getMsg(BAD_DATA_SET), MachLib.getMsg(BAD_DATA_SET_STANDARDIZED_CHECK_SETS) + dataSetName)))
                    .build();
        }
        setFileDataStoreGeneralStorage(null, null);
        MachDataSetCoordinates mdsc = mach.getCoordinates(coordinates);
        if (mdsc == null || mdsc.getRanges() == null || mdsc.getRanges().isEmpty()) {
            return com.elmelix.mach.protobuf.Mach.GetDataSetCheckSetsResponse.newBuilder()
                    .setMessages(
                            buildResponseMessagesException(
                                    buildException(MachLib.getMsg(BAD_DATA_SET_COORDINATES), MachLib.getMsg(BAD_COORDINATES))))
                    .build();
        }
        List<MachStandardizedCheckSets> standardChecksList = mach.getStandardizedChecks(dataSetName, coordinates);
        com.elmelix.mach.protobuf.Mach.ResponseMessages.Builder messages = com.elmelix.mach.protobuf.Mach.ResponseMessages.newBuilder();
        List<com.elmelix.mach.protobuf.Mach.StandardCheckSets> checks = machToGrpcStandardCheckSets(standardChecksList, messages);
        return com.elmelix.mach.protobuf.Mach.GetDataSetCheckSetsResponse.newBuilder()
                .addAllCheckSets(checks).setMessages(messages.build()).build();
    }
}
