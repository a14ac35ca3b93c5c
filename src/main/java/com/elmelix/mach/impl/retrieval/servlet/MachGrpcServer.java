package com.elmelix.mach.impl.retrieval.servlet;

import com.elmelix.mach.impl.MachPropertiesImplementation;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * Starts the gRPC retrieval service (MachGrpcImplementation) and the fluid-property service
 * (MachPropertiesImplementation) on one port and waits. Arguments: port [host, 127.0.0.1 by
 * default]. The services read the system properties mach_properties, log_directory,
 * grpc_servlet_number, mach_tag, replay_mode and server_stop_file.
 */
public class MachGrpcServer {

    public static void main(String[] args) throws Exception {
        String host = (args.length > 1) ? args[1] : "127.0.0.1";
        Server server = NettyServerBuilder.forAddress(new InetSocketAddress(host, Integer.parseInt(args[0])))
                .addService(new MachGrpcImplementation())
                .addService(new MachPropertiesImplementation())
                .build()
                .start();
        // Close touches the stop file; once its time changes, the server shuts down and the JVM ends.
        File stop = new File(System.getProperty("server_stop_file"));
        long touched = stop.lastModified();
        while (stop.lastModified() == touched) {
            Thread.sleep(1000);
        }
        server.shutdown().awaitTermination();
    }
}
