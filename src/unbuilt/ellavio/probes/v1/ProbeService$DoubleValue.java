/*
 * Wraps a single double in a message of its own, so a holder such as Probe can keep a reference
 * that is null when the value is unset and non-null when it is present, even if the value is zero.
 * The double is written as field 1 only when it is nonzero, and parsing reads tag 9 and skips
 * every other tag. dynamicMethod serves the protobuf runtime: it merges, parses, creates instances
 * and builders, and hands out the shared parser, all based on the frozen DEFAULT_INSTANCE.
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

public final class ProbeService$DoubleValue extends GeneratedMessageLite<ProbeService$DoubleValue, ProbeService$DoubleValue.Builder> implements MessageLiteOrBuilder {
    public static final ProbeService$DoubleValue DEFAULT_INSTANCE = new ProbeService$DoubleValue();
    /**
     * Built lazily by the parser branch of dynamicMethod under a class lock, so every thread
     * shares one parser.
     */
    public static volatile Parser<ProbeService$DoubleValue> PARSER;
    public double value_;

    public static Parser<ProbeService$DoubleValue> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object input, Object extra) {
        // The runtime's operation ordinal picks the branch: 1 merges through a visitor, 2 parses
        // from a stream, 3 has nothing mutable to freeze, 4 and 5 create an instance or builder, 7
        // returns the parser, and 0 and 6 yield the default instance.
        switch (methodToInvoke.ordinal()) {
            case 0:
                return DEFAULT_INSTANCE;
            case 1:
                ProbeService$DoubleValue other = (ProbeService$DoubleValue) extra;
                double value = this.value_;
                // Zero counts as unset for the visitor, and so does -0.0, because -0.0 != 0.0d is
                // false.
                boolean hasValue = value != 0.0d;
                double otherValue = other.value_;
                this.value_ = ((GeneratedMessageLite.Visitor) input).visitDouble(hasValue, value, otherValue != 0.0d, otherValue);
                return this;
            case 2:
                CodedInputStream codedInputStream = (CodedInputStream) input;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) extra;
                boolean done = false;
                while (!done) {
                    try {
                        try {
                            // readTag returns 0 at the end of input, which ends the loop.
                            int readTag = codedInputStream.readTag();
                            if (readTag != 0) {
                                // A tag is the field number shifted left 3, OR the wire type, so 9
                                // means field 1 with wire type 1 (fixed 64-bit).
                                if (readTag != 9) {
                                    // Unknown fields are dropped. skipField returns false on an
                                    // end-group tag, which also ends the loop.
                                    if (codedInputStream.skipField(readTag)) {
                                        continue;
                                    }
                                } else {
                                    this.value_ = codedInputStream.readDouble();
                                    continue;
                                }
                            }
                            done = true;
                        } catch (InvalidProtocolBufferException e) {
                            // Parse errors leave this method as unchecked exceptions, and I/O
                            // errors are first turned into InvalidProtocolBufferException.
                            throw new RuntimeException(e);
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()));
                        }
                    } finally {
                    }
                }
                // The parsed values live in this instance; the returned object is only a marker.
                return DEFAULT_INSTANCE;
            case 3:
                return null;
            case 4:
                return new ProbeService$DoubleValue();
            case 5:
                return new Builder(null);
            case 6:
                break;
            case 7:
                if (PARSER == null) {
                    synchronized (ProbeService$DoubleValue.class) {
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
        // -1 means the size has not been computed yet. The cache is never cleared here, so it
        // stays right only while value_ does not change after the first call.
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        double value = this.value_;
        if (value != 0.0d) {
            // For example, 1.5 costs 1 tag byte plus 8 fixed bytes, 9 in all; 0.0 costs nothing.
            size = 0 + CodedOutputStream.computeDoubleSize(1, value);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        double value = this.value_;
        // The condition must match getSerializedSize, since a parent uses that size as this
        // message's length prefix.
        if (value != 0.0d) {
            codedOutputStream.writeDouble(1, value);
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ProbeService$DoubleValue, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(ProbeService$DoubleValue.DEFAULT_INSTANCE);
        }

        public Builder setValue(double value) {
            // copyOnWrite first gives the builder its own instance, so the shared default instance
            // is never changed.
            copyOnWrite();
            ((ProbeService$DoubleValue) instance).value_ = value;
            return this;
        }

        public Builder(ProbeService$1 marker) {
            super(ProbeService$DoubleValue.DEFAULT_INSTANCE);
        }
    }

    static {
        // Freezes the shared default before any builder or parser starts from it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static Builder newBuilder() {
        // Each builder starts from the default instance, so value_ begins at 0.0.
        return DEFAULT_INSTANCE.toBuilder();
    }
}
