/*
 * Holds one three-axis sensor sample, x, y and z as doubles in fields 1 to 3 with a timestamp in
 * field 4, and converts it to and from the protobuf wire format. Probe keeps lists of these for
 * gyroscope and accelerometer readings, parsing each element with this type's parser. Zero values
 * are treated as unset: they are neither written nor counted in the size, and in a merge they
 * never win over a nonzero value. dynamicMethod serves the runtime's merge, parse and creation
 * requests around the frozen DEFAULT_INSTANCE and a lazily built parser.
 */
package ellavio.probes.v1;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class ProbeService$SensorMeasurement extends GeneratedMessageLite<ProbeService$SensorMeasurement, ProbeService$SensorMeasurement.Builder> implements MessageLiteOrBuilder {
    public static final ProbeService$SensorMeasurement DEFAULT_INSTANCE = new ProbeService$SensorMeasurement();
    /**
     * Built once on demand in the parser branch under a class lock.
     */
    public static volatile Parser<ProbeService$SensorMeasurement> PARSER = null;
    public long timestampUnix_;
    public double x_;
    public double y_;
    public double z_;

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object input, Object extra) {
        // Branches by the runtime's operation ordinal: 1 merges, 2 parses, 3 has nothing to
        // freeze, 4 and 5 create an instance or builder, 7 returns the parser, and 0 and 6 yield
        // the default instance.
        switch (methodToInvoke.ordinal()) {
            case 0:
                return DEFAULT_INSTANCE;
            case 1:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) input;
                ProbeService$SensorMeasurement other = (ProbeService$SensorMeasurement) extra;
                double xValue = this.x_;
                // Each axis is flagged as set only when it is nonzero, and -0.0 also counts as
                // unset because it compares equal to 0.0.
                boolean hasX = xValue != 0.0d;
                double otherX = other.x_;
                this.x_ = visitor.visitDouble(hasX, xValue, otherX != 0.0d, otherX);
                double yValue = this.y_;
                boolean hasY = yValue != 0.0d;
                double otherY = other.y_;
                this.y_ = visitor.visitDouble(hasY, yValue, otherY != 0.0d, otherY);
                double zValue = this.z_;
                boolean hasZ = zValue != 0.0d;
                double otherZ = other.z_;
                this.z_ = visitor.visitDouble(hasZ, zValue, otherZ != 0.0d, otherZ);
                long timestamp = this.timestampUnix_;
                // The timestamp is flagged the same way, with 0 counting as unset.
                boolean hasTimestamp = timestamp != 0;
                long otherTimestamp = other.timestampUnix_;
                this.timestampUnix_ = visitor.visitLong(hasTimestamp, timestamp, otherTimestamp != 0, otherTimestamp);
                return this;
            case 2:
                CodedInputStream codedInputStream = (CodedInputStream) input;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) extra;
                boolean done = false;
                while (!done) {
                    try {
                        try {
                            // readTag returns 0 at the end of input, which falls through to set
                            // done.
                            int readTag = codedInputStream.readTag();
                            if (readTag != 0) {
                                // 9, 17 and 25 are fields 1, 2 and 3 with wire type 1 (fixed
                                // 64-bit), and 32 is field 4 as a varint, since each tag is the
                                // field number shifted left 3, OR the wire type.
                                if (readTag != 9) {
                                    if (readTag != 17) {
                                        if (readTag != 25) {
                                            if (readTag != 32) {
                                                // Unknown fields are skipped and lost. A false from
                                                // skipField (end-group tag) ends the loop.
                                                if (codedInputStream.skipField(readTag)) {
                                                    continue;
                                                }
                                            } else {
                                                // A field that appears twice keeps the last value
                                                // read.
                                                this.timestampUnix_ = codedInputStream.readRawVarint64();
                                                continue;
                                            }
                                        } else {
                                            this.z_ = codedInputStream.readDouble();
                                            continue;
                                        }
                                    } else {
                                        this.y_ = codedInputStream.readDouble();
                                        continue;
                                    }
                                } else {
                                    this.x_ = codedInputStream.readDouble();
                                    continue;
                                }
                            }
                            done = true;
                        } catch (InvalidProtocolBufferException e) {
                            // Parse errors leave as unchecked exceptions, with I/O errors first
                            // wrapped as InvalidProtocolBufferException.
                            throw new RuntimeException(e);
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()));
                        }
                    } finally {
                    }
                }
                // The parsed values are in this instance; the returned default is only a marker.
                return DEFAULT_INSTANCE;
            case 3:
                return null;
            case 4:
                return new ProbeService$SensorMeasurement();
            case 5:
                return new Builder(null);
            case 6:
                break;
            case 7:
                // Double-checked locking on the volatile field ensures a single shared parser.
                if (PARSER == null) {
                    synchronized (ProbeService$SensorMeasurement.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    @Override
    public int getSerializedSize() {
        // -1 marks a size not yet computed. Nothing here clears the cache, so fields must stay
        // fixed after the first call.
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        double xValue = this.x_;
        if (xValue != 0.0d) {
            // Each nonzero axis costs 9 bytes (1 tag byte plus 8), so a sample with all three axes
            // set and a zero timestamp is 27 bytes.
            size = 0 + CodedOutputStream.computeDoubleSize(1, xValue);
        }
        double yValue = this.y_;
        if (yValue != 0.0d) {
            size += CodedOutputStream.computeDoubleSize(2, yValue);
        }
        double zValue = this.z_;
        if (zValue != 0.0d) {
            size += CodedOutputStream.computeDoubleSize(3, zValue);
        }
        long timestamp = this.timestampUnix_;
        if (timestamp != 0) {
            // For example, a 13-digit millisecond timestamp needs a 6-byte varint, 7 bytes with
            // the tag; a negative value would take 10 varint bytes.
            size += CodedOutputStream.computeInt64Size(4, timestamp);
        }
        // Probe relies on this size for the length prefix of each list element, so it must match
        // what writeTo emits.
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // The conditions must stay identical to getSerializedSize, field by field.
        double xValue = this.x_;
        if (xValue != 0.0d) {
            codedOutputStream.writeDouble(1, xValue);
        }
        double yValue = this.y_;
        if (yValue != 0.0d) {
            codedOutputStream.writeDouble(2, yValue);
        }
        double zValue = this.z_;
        if (zValue != 0.0d) {
            codedOutputStream.writeDouble(3, zValue);
        }
        long timestamp = this.timestampUnix_;
        if (timestamp != 0) {
            // writeUInt64 produces the same varint bytes that computeInt64Size counted.
            codedOutputStream.writeUInt64(4, timestamp);
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ProbeService$SensorMeasurement, Builder> implements MessageLiteOrBuilder {
        /**
         * The marker is ignored; the builder starts from DEFAULT_INSTANCE.
         */
        public Builder(ProbeService$1 marker) {
            super(ProbeService$SensorMeasurement.DEFAULT_INSTANCE);
        }
    }

    static {
        // Freezes the shared default before any builder or parser copies from it.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
