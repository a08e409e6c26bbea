/*
 * Carries the reply of a streamed push: a timestamp as field 1 and an ok flag as field 2, each
 * written only when it is nonzero or true. The parse branch reads tags 8 and 16 and skips the
 * rest, and a merge takes each field through the runtime visitor. Instances, builders and the
 * lazily built parser all start from the frozen DEFAULT_INSTANCE.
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

public final class ProbeService$PushStreamedResponse extends GeneratedMessageLite<ProbeService$PushStreamedResponse, ProbeService$PushStreamedResponse.Builder> implements MessageLiteOrBuilder {
    public static final ProbeService$PushStreamedResponse DEFAULT_INSTANCE = new ProbeService$PushStreamedResponse();
    /**
     * Created on first request in the parser branch, under a class lock.
     */
    public static volatile Parser<ProbeService$PushStreamedResponse> PARSER = null;
    public boolean ok_;
    public long timestampUnix_;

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
                ProbeService$PushStreamedResponse other = (ProbeService$PushStreamedResponse) extra;
                long timestamp = this.timestampUnix_;
                boolean hasTimestamp = timestamp != 0;
                long otherTimestamp = other.timestampUnix_;
                this.timestampUnix_ = visitor.visitLong(hasTimestamp, timestamp, otherTimestamp != 0, otherTimestamp);
                boolean ok = this.ok_;
                boolean otherOk = other.ok_;
                // The flag itself serves as its "is set" marker, so false always counts as unset.
                this.ok_ = visitor.visitBoolean(ok, ok, otherOk, otherOk);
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
                                // 8 = field 1 varint and 16 = field 2 varint (field number shifted
                                // left 3, wire type 0).
                                if (readTag == 8) {
                                    this.timestampUnix_ = codedInputStream.readRawVarint64();
                                    continue;
                                } else if (readTag != 16) {
                                    // Unknown fields are dropped. A false from skipField
                                    // (end-group tag) stops parsing.
                                    if (codedInputStream.skipField(readTag)) {
                                        continue;
                                    }
                                } else {
                                    // Any nonzero varint reads as true, so 1 and 5 both give true.
                                    this.ok_ = codedInputStream.readRawVarint64() != 0;
                                    continue;
                                }
                            }
                            done = true;
                        } catch (InvalidProtocolBufferException e) {
                            // Errors are rethrown unchecked, and I/O errors are wrapped as
                            // InvalidProtocolBufferException first.
                            throw new RuntimeException(e);
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()));
                        }
                    } finally {
                    }
                }
                return DEFAULT_INSTANCE;
            case 3:
                return null;
            case 4:
                return new ProbeService$PushStreamedResponse();
            case 5:
                return new Builder(null);
            case 6:
                break;
            case 7:
                // Double-checked locking on the volatile field builds the parser once.
                if (PARSER == null) {
                    synchronized (ProbeService$PushStreamedResponse.class) {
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
        // -1 means not computed. The cached value is never reset here.
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        long timestamp = this.timestampUnix_;
        if (timestamp != 0) {
            // For example, a timestamp of 300 costs 1 tag byte plus 2 varint bytes = 3.
            size = 0 + CodedOutputStream.computeInt64Size(1, timestamp);
        }
        boolean ok = this.ok_;
        if (ok) {
            // A true flag costs 2 bytes (tag plus one varint byte), and false costs nothing.
            size += CodedOutputStream.computeBoolSize(2, ok);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        long timestamp = this.timestampUnix_;
        // Conditions mirror getSerializedSize so that the written length matches the computed
        // size.
        if (timestamp != 0) {
            codedOutputStream.writeUInt64(1, timestamp);
        }
        boolean ok = this.ok_;
        if (ok) {
            codedOutputStream.writeBool(2, ok);
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ProbeService$PushStreamedResponse, Builder> implements MessageLiteOrBuilder {
        /**
         * The only constructor; the marker is ignored and the builder starts from
         * DEFAULT_INSTANCE.
         */
        public Builder(ProbeService$1 marker) {
            super(ProbeService$PushStreamedResponse.DEFAULT_INSTANCE);
        }
    }

    static {
        // Freezes the shared default before builders or the parser use it.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
