/*
 * STAND-IN, not the real backend: a small gRPC server on 127.0.0.1 for the service
 * ixdavel.traffic.probe.input.v1.ProbeInput that the app's GrpcProbeSender streams its probes to.
 * It prints every probe it receives and answers each one: ok when the probe carries a session, a
 * device and a position on the globe. Plaintext (no TLS), like the app's settings for 127.0.0.1.
 *
 * Start: mvn -q -f stubs/probe-server/pom.xml compile exec:java [-Dprobe.port=8090]
 *    or: java -cp <classes and the grpc/protobuf jars> com.camsam.stubs.probeserver.ProbeServer [port]
 */
package com.camsam.stubs.probeserver;

import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.StreamObserver;

import ixdavel.traffic.probe.input.v1.ProbeInputGrpc;
import ixdavel.traffic.probe.input.v1.ProbeService.DoubleValue;
import ixdavel.traffic.probe.input.v1.ProbeService.Primitive;
import ixdavel.traffic.probe.input.v1.ProbeService.Probe;
import ixdavel.traffic.probe.input.v1.ProbeService.PushRequest;
import ixdavel.traffic.probe.input.v1.ProbeService.PushResponse;
import ixdavel.traffic.probe.input.v1.ProbeService.PushStreamedResponse;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class ProbeServer extends ProbeInputGrpc.ProbeInputImplBase {

    private final AtomicLong received = new AtomicLong();

    /** Bidirectional stream: one answer per probe, in order. */
    @Override
    public StreamObserver<Probe> pushStreamed(StreamObserver<PushStreamedResponse> responses) {
        return new StreamObserver<Probe>() {
            @Override
            public void onNext(Probe probe) {
                boolean ok = accept(probe);
                synchronized (responses) {
                    responses.onNext(PushStreamedResponse.newBuilder()
                            .setOk(ok)
                            .setTimestampUnix(System.currentTimeMillis())
                            .build());
                }
            }

            @Override
            public void onError(Throwable t) {
                System.out.println("STREAM ERROR " + t);
            }

            @Override
            public void onCompleted() {
                System.out.println("STREAM END");
                synchronized (responses) {
                    responses.onCompleted();
                }
            }
        };
    }

    /** Unary: a batch of probes, one answer for all (ok when every probe is). */
    @Override
    public void push(PushRequest request, StreamObserver<PushResponse> response) {
        boolean ok = true;
        for (Probe probe : request.getProbesList()) {
            ok &= accept(probe);
        }
        response.onNext(PushResponse.newBuilder()
                .setOk(ok)
                .setTimestampUnix(System.currentTimeMillis())
                .build());
        response.onCompleted();
    }

    /** Prints the probe on one line and tells whether it is complete enough to use. */
    private boolean accept(Probe p) {
        boolean ok = !p.getSessionId().isEmpty() && !p.getDeviceId().isEmpty()
                && Math.abs(p.getLatitudeInDegrees()) <= 90 && Math.abs(p.getLongitudeInDegrees()) <= 180
                && !(p.getLatitudeInDegrees() == 0 && p.getLongitudeInDegrees() == 0);
        StringBuilder line = new StringBuilder("PROBE #").append(received.incrementAndGet())
                .append(ok ? " ok" : " REJECTED")
                .append(" session=").append(p.getSessionId())
                .append(" device=").append(p.getDeviceId())
                .append(" originator=").append(p.getOriginatorId())
                .append(" software=").append(p.getSoftwareId()).append('/').append(p.getSoftwareVersion())
                .append(" telemetry=").append(p.getTelemetryVersion())
                .append(" lat=").append(p.getLatitudeInDegrees())
                .append(" lon=").append(p.getLongitudeInDegrees())
                .append(" sent=").append(p.getTimestampUnixUtcMs())
                .append(" created=").append(p.getCreationTimestampUnixUtcMs())
                .append(" tz=").append(p.getTimezoneOffsetSeconds());
        if (p.hasSpeedInMps()) append(line, "speed", p.getSpeedInMps());
        if (p.hasHeadingInDegrees()) append(line, "heading", p.getHeadingInDegrees());
        if (p.hasAccuracyHorizontalInMeters()) append(line, "accH", p.getAccuracyHorizontalInMeters());
        if (p.hasAccuracyVerticalInMeters()) append(line, "accV", p.getAccuracyVerticalInMeters());
        if (p.hasAltitudeInMeters()) append(line, "alt", p.getAltitudeInMeters());
        for (Map.Entry<String, Primitive> e : p.getAdditionalDataMap().entrySet()) {
            line.append(' ').append(e.getKey()).append('=').append(value(e.getValue()));
        }
        System.out.println(line);
        return ok;
    }

    private static void append(StringBuilder line, String name, DoubleValue value) {
        line.append(' ').append(name).append('=').append(value.getValue());
    }

    private static Object value(Primitive v) {
        switch (v.getValueCase()) {
            case INT_VALUE: return v.getIntValue();
            case LONG_VALUE: return v.getLongValue();
            case DOUBLE_VALUE: return v.getDoubleValue();
            case STRING_VALUE: return v.getStringValue();
            default: return "(unset)";
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Server server = OkHttpServerBuilder
                .forPort(new InetSocketAddress("127.0.0.1", port), InsecureServerCredentials.create())
                .addService(new ProbeServer())
                .build()
                .start();
        System.out.println("probe-server (stand-in) listening on 127.0.0.1:" + server.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        server.awaitTermination();
    }
}
