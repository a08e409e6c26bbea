/*
 * Holds one location sample (timestamps, time-zone offsets, identifiers, latitude and longitude),
 * six optional wrapped readings, lists of gyroscope and accelerometer samples, and string tags,
 * and converts all of it to and from the protobuf wire format. Scalars and strings are written
 * only when they are nonzero or nonempty. The DoubleValue fields are written whenever their
 * reference is non-null, so null is how they stay unset. getSerializedSize and writeTo go through
 * field numbers 1 to 21 with the same conditions and must stay in step. dynamicMethod handles
 * merging, parsing, freezing and creation for the runtime, and shares the frozen DEFAULT_INSTANCE
 * and a lazily built PARSER.
 */
package ellavio.probes.v1;

import com.google.protobuf.AbstractProtobufList;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.FieldSet;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtobufArrayList;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.Map;

public final class ProbeService$Probe extends GeneratedMessageLite<ProbeService$Probe, ProbeService$Probe.Builder> implements MessageLiteOrBuilder {
    public static final ProbeService$Probe DEFAULT_INSTANCE = new ProbeService$Probe();
    public static volatile Parser<ProbeService$Probe> PARSER = null;
    /**
     * The wrapped readings are null until set or parsed. A non-null wrapper whose value is zero is
     * still written, which keeps its presence on the wire.
     */
    public ProbeService$DoubleValue accuracyHorizontalInMeters_;
    public ProbeService$DoubleValue accuracyVerticalInMeters_;
    public ProbeService$DoubleValue altitudeInMeters_;
    /**
     * In this code it is changed only by the merge branch, which ORs in the other message's bits.
     */
    public int bitField0_;
    public long creationTimestampUnix_;
    public int creationTimezoneOffset_;
    public ProbeService$DoubleValue headingInDegrees_;
    public double latitude_;
    public double longitude_;
    public ProbeService$DoubleValue samplingFrequencyInHz_;
    public ProbeService$DoubleValue speedInMps_;
    public long timestampUnix_;
    public int timezoneOffset_;
    /**
     * Starts as the shared empty map field. The parse branch makes a mutable copy before the first
     * insert.
     */
    public MapFieldLite<String, String> tags_ = MapFieldLite.EMPTY_MAP_FIELD;
    public String originatorId_ = "";
    public String softwareId_ = "";
    public String softwareVersion_ = "";
    public String osId_ = "";
    public String sessionId_ = "";
    public String deviceId_ = "";
    /**
     * Both repeated fields start as the shared empty list. The first parsed element triggers a
     * mutable copy.
     */
    public Internal.ProtobufList<ProbeService$SensorMeasurement> gyroscopeMeasurements_ = (Internal.ProtobufList<ProbeService$SensorMeasurement>) (Internal.ProtobufList) ProtobufArrayList.EMPTY_LIST;
    public Internal.ProtobufList<ProbeService$SensorMeasurement> accelerometerMeasurements_ = (Internal.ProtobufList<ProbeService$SensorMeasurement>) (Internal.ProtobufList) ProtobufArrayList.EMPTY_LIST;

    /**
     * The class holder creates the entry layout on first use. It describes a string key as field 1
     * and a string value as field 2, both defaulting to "", and the parse, size and write code all
     * read it.
     */
    public static final class TagsDefaultEntryHolder {
        public static final MapEntryLite<String, String> defaultEntry = new MapEntryLite<>(WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object input, Object extra) {
        // Branches by the runtime's operation ordinal: 1 merges, 2 parses, 3 freezes collections,
        // 4 and 5 create an instance or builder, 7 returns the parser, and 0 and 6 yield the
        // default instance.
        switch (methodToInvoke.ordinal()) {
            case 0:
                return DEFAULT_INSTANCE;
            case 1:
                // For each scalar, both values are passed with a flag for whether that side counts
                // as set, and the visitor returns the result that is stored.
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) input;
                ProbeService$Probe other = (ProbeService$Probe) extra;
                long timestamp = this.timestampUnix_;
                boolean hasTimestamp = timestamp != 0;
                long otherTimestamp = other.timestampUnix_;
                this.timestampUnix_ = visitor.visitLong(hasTimestamp, timestamp, otherTimestamp != 0, otherTimestamp);
                int timezoneOffset = this.timezoneOffset_;
                boolean hasTimezoneOffset = timezoneOffset != 0;
                int otherTimezoneOffset = other.timezoneOffset_;
                this.timezoneOffset_ = visitor.visitInt(hasTimezoneOffset, timezoneOffset, otherTimezoneOffset != 0, otherTimezoneOffset);
                // An empty string counts as unset, just as zero does for numbers.
                this.originatorId_ = visitor.visitString(!this.originatorId_.isEmpty(), this.originatorId_, !other.originatorId_.isEmpty(), other.originatorId_);
                this.softwareId_ = visitor.visitString(!this.softwareId_.isEmpty(), this.softwareId_, !other.softwareId_.isEmpty(), other.softwareId_);
                this.softwareVersion_ = visitor.visitString(!this.softwareVersion_.isEmpty(), this.softwareVersion_, !other.softwareVersion_.isEmpty(), other.softwareVersion_);
                this.osId_ = visitor.visitString(!this.osId_.isEmpty(), this.osId_, !other.osId_.isEmpty(), other.osId_);
                this.sessionId_ = visitor.visitString(!this.sessionId_.isEmpty(), this.sessionId_, !other.sessionId_.isEmpty(), other.sessionId_);
                this.deviceId_ = visitor.visitString(!this.deviceId_.isEmpty(), this.deviceId_, !other.deviceId_.isEmpty(), other.deviceId_);
                double latitude = this.latitude_;
                boolean hasLatitude = latitude != 0.0d;
                double otherLatitude = other.latitude_;
                this.latitude_ = visitor.visitDouble(hasLatitude, latitude, otherLatitude != 0.0d, otherLatitude);
                double longitude = this.longitude_;
                boolean hasLongitude = longitude != 0.0d;
                double otherLongitude = other.longitude_;
                this.longitude_ = visitor.visitDouble(hasLongitude, longitude, otherLongitude != 0.0d, otherLongitude);
                // Wrappers go to the visitor as references, with null meaning unset on that side.
                this.speedInMps_ = (ProbeService$DoubleValue) visitor.visitMessage(this.speedInMps_, other.speedInMps_);
                this.headingInDegrees_ = (ProbeService$DoubleValue) visitor.visitMessage(this.headingInDegrees_, other.headingInDegrees_);
                this.accuracyHorizontalInMeters_ = (ProbeService$DoubleValue) visitor.visitMessage(this.accuracyHorizontalInMeters_, other.accuracyHorizontalInMeters_);
                this.accuracyVerticalInMeters_ = (ProbeService$DoubleValue) visitor.visitMessage(this.accuracyVerticalInMeters_, other.accuracyVerticalInMeters_);
                this.samplingFrequencyInHz_ = (ProbeService$DoubleValue) visitor.visitMessage(this.samplingFrequencyInHz_, other.samplingFrequencyInHz_);
                this.altitudeInMeters_ = (ProbeService$DoubleValue) visitor.visitMessage(this.altitudeInMeters_, other.altitudeInMeters_);
                // Lists and the map are handed to the visitor whole, and the visitor decides how
                // to combine them.
                this.gyroscopeMeasurements_ = visitor.visitList(this.gyroscopeMeasurements_, other.gyroscopeMeasurements_);
                this.accelerometerMeasurements_ = visitor.visitList(this.accelerometerMeasurements_, other.accelerometerMeasurements_);
                this.tags_ = visitor.visitMap(this.tags_, other.tags_);
                long creationTimestamp = this.creationTimestampUnix_;
                boolean hasCreationTimestamp = creationTimestamp != 0;
                long otherCreationTimestamp = other.creationTimestampUnix_;
                this.creationTimestampUnix_ = visitor.visitLong(hasCreationTimestamp, creationTimestamp, otherCreationTimestamp != 0, otherCreationTimestamp);
                int creationTimezoneOffset = this.creationTimezoneOffset_;
                boolean hasCreationTimezoneOffset = creationTimezoneOffset != 0;
                int otherCreationTimezoneOffset = other.creationTimezoneOffset_;
                this.creationTimezoneOffset_ = visitor.visitInt(hasCreationTimezoneOffset, creationTimezoneOffset, otherCreationTimezoneOffset != 0, otherCreationTimezoneOffset);
                // Bits are combined only for the merge visitor itself; any other visitor leaves
                // bitField0_ as it is.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case 2:
                CodedInputStream codedInputStream = (CodedInputStream) input;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) extra;
                boolean done = false;
                while (!done) {
                    try {
                        try {
                            // readTag returns 0 at the end of input, which is case 0 below.
                            int readTag = codedInputStream.readTag();
                            switch (readTag) {
                                case 0:
                                    done = true;
                                    break;
                                // Tag = field number shifted left 3, OR the wire type: 8 is field
                                // 1 and 16 is field 2, both varints.
                                case 8:
                                    this.timestampUnix_ = codedInputStream.readRawVarint64();
                                    break;
                                case 16:
                                    this.timezoneOffset_ = codedInputStream.readRawVarint32();
                                    break;
                                // Tags 26 through 66 are fields 3 through 8 with wire type 2
                                // (length-delimited). readStringRequireUtf8 fails on invalid
                                // UTF-8.
                                case 26:
                                    this.originatorId_ = codedInputStream.readStringRequireUtf8();
                                    break;
                                case 34:
                                    this.softwareId_ = codedInputStream.readStringRequireUtf8();
                                    break;
                                case 42:
                                    this.softwareVersion_ = codedInputStream.readStringRequireUtf8();
                                    break;
                                case 50:
                                    this.osId_ = codedInputStream.readStringRequireUtf8();
                                    break;
                                case 58:
                                    this.sessionId_ = codedInputStream.readStringRequireUtf8();
                                    break;
                                case 66:
                                    this.deviceId_ = codedInputStream.readStringRequireUtf8();
                                    break;
                                // 73 = 9 shifted left 3, OR 1, a fixed 64-bit double for field 9.
                                // 81 is field 10 in the same way.
                                case 73:
                                    this.latitude_ = codedInputStream.readDouble();
                                    break;
                                case 81:
                                    this.longitude_ = codedInputStream.readDouble();
                                    break;
                                // 90 is field 11, length-delimited. If a wrapper is already set,
                                // the new copy is merged into it through a builder, so repeated
                                // occurrences combine instead of replacing each other.
                                case 90:
                                    ProbeService$DoubleValue speed = this.speedInMps_;
                                    ProbeService$DoubleValue.Builder speedBuilder = speed != null ? (ProbeService$DoubleValue.Builder) speed.toBuilder() : null;
                                    ProbeService$DoubleValue parsedSpeed = (ProbeService$DoubleValue) codedInputStream.readMessage(ProbeService$DoubleValue.parser(), extensionRegistryLite);
                                    // Stored first so the parsed value stands when there was no
                                    // earlier one. Otherwise it is overwritten by the merged
                                    // result below.
                                    this.speedInMps_ = parsedSpeed;
                                    if (speedBuilder != null) {
                                        speedBuilder.mergeFrom(parsedSpeed);
                                        this.speedInMps_ = (ProbeService$DoubleValue) speedBuilder.buildPartial();
                                        break;
                                    } else {
                                        break;
                                    }
                                // Tags 98 to 130 repeat the same pattern for fields 12 to 16. From
                                // field 16 on, a tag is 128 or more and takes two varint bytes,
                                // but readTag still returns the full value.
                                case 98:
                                    ProbeService$DoubleValue heading = this.headingInDegrees_;
                                    ProbeService$DoubleValue.Builder headingBuilder = heading != null ? (ProbeService$DoubleValue.Builder) heading.toBuilder() : null;
                                    ProbeService$DoubleValue parsedHeading = (ProbeService$DoubleValue) codedInputStream.readMessage(ProbeService$DoubleValue.parser(), extensionRegistryLite);
                                    this.headingInDegrees_ = parsedHeading;
                                    if (headingBuilder != null) {
                                        headingBuilder.mergeFrom(parsedHeading);
                                        this.headingInDegrees_ = (ProbeService$DoubleValue) headingBuilder.buildPartial();
                                        break;
                                    } else {
                                        break;
                                    }
                                case 106:
                                    ProbeService$DoubleValue horizontalAccuracy = this.accuracyHorizontalInMeters_;
                                    ProbeService$DoubleValue.Builder horizontalAccuracyBuilder = horizontalAccuracy != null ? (ProbeService$DoubleValue.Builder) horizontalAccuracy.toBuilder() : null;
                                    ProbeService$DoubleValue parsedHorizontalAccuracy = (ProbeService$DoubleValue) codedInputStream.readMessage(ProbeService$DoubleValue.parser(), extensionRegistryLite);
                                    this.accuracyHorizontalInMeters_ = parsedHorizontalAccuracy;
                                    if (horizontalAccuracyBuilder != null) {
                                        horizontalAccuracyBuilder.mergeFrom(parsedHorizontalAccuracy);
                                        this.accuracyHorizontalInMeters_ = (ProbeService$DoubleValue) horizontalAccuracyBuilder.buildPartial();
                                        break;
                                    } else {
                                        break;
                                    }
                                case 114:
                                    ProbeService$DoubleValue verticalAccuracy = this.accuracyVerticalInMeters_;
                                    ProbeService$DoubleValue.Builder verticalAccuracyBuilder = verticalAccuracy != null ? (ProbeService$DoubleValue.Builder) verticalAccuracy.toBuilder() : null;
                                    ProbeService$DoubleValue parsedVerticalAccuracy = (ProbeService$DoubleValue) codedInputStream.readMessage(ProbeService$DoubleValue.parser(), extensionRegistryLite);
                                    this.accuracyVerticalInMeters_ = parsedVerticalAccuracy;
                                    if (verticalAccuracyBuilder != null) {
                                        verticalAccuracyBuilder.mergeFrom(parsedVerticalAccuracy);
                                        this.accuracyVerticalInMeters_ = (ProbeService$DoubleValue) verticalAccuracyBuilder.buildPartial();
                                        break;
                                    } else {
                                        break;
                                    }
                                case 122:
                                    ProbeService$DoubleValue samplingFrequency = this.samplingFrequencyInHz_;
                                    ProbeService$DoubleValue.Builder samplingFrequencyBuilder = samplingFrequency != null ? (ProbeService$DoubleValue.Builder) samplingFrequency.toBuilder() : null;
                                    ProbeService$DoubleValue parsedSamplingFrequency = (ProbeService$DoubleValue) codedInputStream.readMessage(ProbeService$DoubleValue.parser(), extensionRegistryLite);
                                    this.samplingFrequencyInHz_ = parsedSamplingFrequency;
                                    if (samplingFrequencyBuilder != null) {
                                        samplingFrequencyBuilder.mergeFrom(parsedSamplingFrequency);
                                        this.samplingFrequencyInHz_ = (ProbeService$DoubleValue) samplingFrequencyBuilder.buildPartial();
                                        break;
                                    } else {
                                        break;
                                    }
                                case 130:
                                    ProbeService$DoubleValue altitude = this.altitudeInMeters_;
                                    ProbeService$DoubleValue.Builder altitudeBuilder = altitude != null ? (ProbeService$DoubleValue.Builder) altitude.toBuilder() : null;
                                    ProbeService$DoubleValue parsedAltitude = (ProbeService$DoubleValue) codedInputStream.readMessage(ProbeService$DoubleValue.parser(), extensionRegistryLite);
                                    this.altitudeInMeters_ = parsedAltitude;
                                    if (altitudeBuilder != null) {
                                        altitudeBuilder.mergeFrom(parsedAltitude);
                                        this.altitudeInMeters_ = (ProbeService$DoubleValue) altitudeBuilder.buildPartial();
                                        break;
                                    } else {
                                        break;
                                    }
                                // 138 is field 17. Each element arrives as its own
                                // length-delimited record, so each record adds exactly one
                                // element.
                                case 138:
                                    // A list that is shared or frozen by the freeze branch is not
                                    // mutable, so it is replaced by a copy before the add.
                                    if (!((AbstractProtobufList) this.gyroscopeMeasurements_).isMutable) {
                                        ProtobufArrayList gyroscopeList = (ProtobufArrayList) this.gyroscopeMeasurements_;
                                        int gyroscopeSize = gyroscopeList.size();
                                        // an empty list starts at capacity 10, otherwise the capacity doubles
                                        this.gyroscopeMeasurements_ = gyroscopeList.mutableCopyWithCapacity(gyroscopeSize != 0 ? gyroscopeSize * 2 : 10);
                                    }
                                    this.gyroscopeMeasurements_.add(codedInputStream.readMessage(ProbeService$SensorMeasurement.DEFAULT_INSTANCE.getParserForType(), extensionRegistryLite));
                                    break;
                                // 146 is field 18, handled the same way as the gyroscope list.
                                case 146:
                                    if (!((AbstractProtobufList) this.accelerometerMeasurements_).isMutable) {
                                        ProtobufArrayList accelerometerList = (ProtobufArrayList) this.accelerometerMeasurements_;
                                        int accelerometerSize = accelerometerList.size();
                                        // an empty list starts at capacity 10, otherwise the capacity doubles
                                        this.accelerometerMeasurements_ = accelerometerList.mutableCopyWithCapacity(accelerometerSize != 0 ? accelerometerSize * 2 : 10);
                                    }
                                    this.accelerometerMeasurements_.add(codedInputStream.readMessage(ProbeService$SensorMeasurement.DEFAULT_INSTANCE.getParserForType(), extensionRegistryLite));
                                    break;
                                // 154 is field 19. Each tag entry is its own length-delimited
                                // record holding one key and one value.
                                case 154:
                                    if (!this.tags_.isMutable) {
                                        this.tags_ = this.tags_.mutableCopy();
                                    }
                                    // parseInto reads one record and stores its pair in tags_,
                                    // which must already be mutable.
                                    TagsDefaultEntryHolder.defaultEntry.parseInto(this.tags_, codedInputStream, extensionRegistryLite);
                                    break;
                                // 160 = 20 shifted left 3 and 168 = 21 shifted left 3, both
                                // varints.
                                case 160:
                                    this.creationTimestampUnix_ = codedInputStream.readRawVarint64();
                                    break;
                                case 168:
                                    this.creationTimezoneOffset_ = codedInputStream.readRawVarint32();
                                    break;
                                // Unknown fields are skipped, not kept. An end-group tag makes
                                // skipField return false, which ends parsing.
                                default:
                                    if (!codedInputStream.skipField(readTag)) {
                                        done = true;
                                        break;
                                    } else {
                                        break;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Parse failures leave as unchecked exceptions, and plain I/O errors
                            // are first wrapped as InvalidProtocolBufferException.
                            throw new RuntimeException(e);
                        } catch (IOException e2) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()));
                        }
                    } finally {
                    }
                }
                // The parsed data is in this instance; the return value is only a marker.
                return DEFAULT_INSTANCE;
            // Marks both lists and the map immutable, so any later change must first make a copy.
            case 3:
                ((AbstractProtobufList) this.gyroscopeMeasurements_).isMutable = false;
                ((AbstractProtobufList) this.accelerometerMeasurements_).isMutable = false;
                this.tags_.isMutable = false;
                return null;
            case 4:
                return new ProbeService$Probe();
            case 5:
                // The marker argument is ignored; this builds from the default instance.
                return new Builder(null);
            case 6:
                break;
            case 7:
                // Double-checked locking on the volatile field creates the parser once.
                if (PARSER == null) {
                    synchronized (ProbeService$Probe.class) {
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
        // -1 means not yet computed. The cache is never cleared here, so fields must not change
        // after the first call.
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        long timestamp = this.timestampUnix_;
        if (timestamp != 0) {
            // For example, a timestamp of 1 costs 1 tag byte plus 1 varint byte; any negative
            // value takes a 10-byte varint, 11 bytes in all.
            size = 0 + CodedOutputStream.computeInt64Size(1, timestamp);
        }
        int timezoneOffset = this.timezoneOffset_;
        if (timezoneOffset != 0) {
            // A negative offset such as -60 is sign-extended to a 10-byte varint, 11 bytes with
            // the tag, while +60 costs 2 bytes.
            size += CodedOutputStream.computeInt32Size(2, timezoneOffset);
        }
        if (!this.originatorId_.isEmpty()) {
            // Tag, length varint and UTF-8 bytes, so "abc" costs 1 + 1 + 3 = 5 bytes.
            size += CodedOutputStream.computeStringSize(3, this.originatorId_);
        }
        if (!this.softwareId_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(4, this.softwareId_);
        }
        if (!this.softwareVersion_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(5, this.softwareVersion_);
        }
        if (!this.osId_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(6, this.osId_);
        }
        if (!this.sessionId_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(7, this.sessionId_);
        }
        if (!this.deviceId_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(8, this.deviceId_);
        }
        double latitude = this.latitude_;
        if (latitude != 0.0d) {
            // Each double costs 1 tag byte plus 8 fixed bytes.
            size += CodedOutputStream.computeDoubleSize(9, latitude);
        }
        double longitude = this.longitude_;
        if (longitude != 0.0d) {
            size += CodedOutputStream.computeDoubleSize(10, longitude);
        }
        ProbeService$DoubleValue speed = this.speedInMps_;
        if (speed != null) {
            // A non-null wrapper holding zero still costs 2 bytes (tag plus a zero length), which
            // is how its presence survives.
            size += CodedOutputStream.computeMessageSize(11, speed);
        }
        ProbeService$DoubleValue heading = this.headingInDegrees_;
        if (heading != null) {
            size += CodedOutputStream.computeMessageSize(12, heading);
        }
        ProbeService$DoubleValue horizontalAccuracy = this.accuracyHorizontalInMeters_;
        if (horizontalAccuracy != null) {
            size += CodedOutputStream.computeMessageSize(13, horizontalAccuracy);
        }
        ProbeService$DoubleValue verticalAccuracy = this.accuracyVerticalInMeters_;
        if (verticalAccuracy != null) {
            size += CodedOutputStream.computeMessageSize(14, verticalAccuracy);
        }
        ProbeService$DoubleValue samplingFrequency = this.samplingFrequencyInHz_;
        if (samplingFrequency != null) {
            size += CodedOutputStream.computeMessageSize(15, samplingFrequency);
        }
        ProbeService$DoubleValue altitude = this.altitudeInMeters_;
        if (altitude != null) {
            // Field 16's tag is 16 shifted left 3 = 128, which needs two varint bytes.
            size += CodedOutputStream.computeMessageSize(16, altitude);
        }
        // Each element is counted as a separate field record with its own tag and length prefix.
        for (int index = 0; index < this.gyroscopeMeasurements_.size(); index++) {
            size += CodedOutputStream.computeMessageSize(17, this.gyroscopeMeasurements_.get(index));
        }
        for (int index = 0; index < this.accelerometerMeasurements_.size(); index++) {
            size += CodedOutputStream.computeMessageSize(18, this.accelerometerMeasurements_.get(index));
        }
        for (Map.Entry<String, String> entry : this.tags_.entrySet()) {
            MapEntryLite.Metadata metadata = TagsDefaultEntryHolder.defaultEntry.metadata;
            // each entry is a nested message with the key as field 1 and the value as field 2
            int entrySize = FieldSet.computeElementSize(metadata.keyType, 1, entry.getKey())
                    + FieldSet.computeElementSize(metadata.valueType, 2, entry.getValue());
            // For example, key "a" and value "b" give 3 + 3 = 6 entry bytes. Adding the length
            // prefix gives 7, and field 19's two-byte tag gives 9 in all.
            size += CodedOutputStream.computeLengthDelimitedFieldSize(entrySize) + CodedOutputStream.computeTagSize(19);
        }
        long creationTimestamp = this.creationTimestampUnix_;
        if (creationTimestamp != 0) {
            // Fields 20 and 21 come last, matching the order in writeTo.
            size += CodedOutputStream.computeInt64Size(20, creationTimestamp);
        }
        int creationTimezoneOffset = this.creationTimezoneOffset_;
        if (creationTimezoneOffset != 0) {
            size += CodedOutputStream.computeInt32Size(21, creationTimezoneOffset);
        }
        // Cached so that the size is computed at most once per instance.
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Conditions here must match getSerializedSize exactly, because a parent writing this as a
        // nested field uses that size as the length prefix. writeUInt64 gives the same varint that
        // computeInt64Size counts.
        long timestamp = this.timestampUnix_;
        if (timestamp != 0) {
            codedOutputStream.writeUInt64(1, timestamp);
        }
        int timezoneOffset = this.timezoneOffset_;
        if (timezoneOffset != 0) {
            codedOutputStream.writeInt32(2, timezoneOffset);
        }
        if (!this.originatorId_.isEmpty()) {
            codedOutputStream.writeString(3, this.originatorId_);
        }
        if (!this.softwareId_.isEmpty()) {
            codedOutputStream.writeString(4, this.softwareId_);
        }
        if (!this.softwareVersion_.isEmpty()) {
            codedOutputStream.writeString(5, this.softwareVersion_);
        }
        if (!this.osId_.isEmpty()) {
            codedOutputStream.writeString(6, this.osId_);
        }
        if (!this.sessionId_.isEmpty()) {
            codedOutputStream.writeString(7, this.sessionId_);
        }
        if (!this.deviceId_.isEmpty()) {
            codedOutputStream.writeString(8, this.deviceId_);
        }
        double latitude = this.latitude_;
        if (latitude != 0.0d) {
            codedOutputStream.writeDouble(9, latitude);
        }
        double longitude = this.longitude_;
        if (longitude != 0.0d) {
            codedOutputStream.writeDouble(10, longitude);
        }
        ProbeService$DoubleValue speed = this.speedInMps_;
        if (speed != null) {
            // writeMessage prefixes the nested message with its own getSerializedSize.
            codedOutputStream.writeMessage(11, speed);
        }
        ProbeService$DoubleValue heading = this.headingInDegrees_;
        if (heading != null) {
            codedOutputStream.writeMessage(12, heading);
        }
        ProbeService$DoubleValue horizontalAccuracy = this.accuracyHorizontalInMeters_;
        if (horizontalAccuracy != null) {
            codedOutputStream.writeMessage(13, horizontalAccuracy);
        }
        ProbeService$DoubleValue verticalAccuracy = this.accuracyVerticalInMeters_;
        if (verticalAccuracy != null) {
            codedOutputStream.writeMessage(14, verticalAccuracy);
        }
        ProbeService$DoubleValue samplingFrequency = this.samplingFrequencyInHz_;
        if (samplingFrequency != null) {
            codedOutputStream.writeMessage(15, samplingFrequency);
        }
        ProbeService$DoubleValue altitude = this.altitudeInMeters_;
        if (altitude != null) {
            codedOutputStream.writeMessage(16, altitude);
        }
        // Elements are written one record each, not packed, which is the form the parse branch
        // reads for tags 138 and 146.
        for (int index = 0; index < this.gyroscopeMeasurements_.size(); index++) {
            codedOutputStream.writeMessage(17, this.gyroscopeMeasurements_.get(index));
        }
        for (int index = 0; index < this.accelerometerMeasurements_.size(); index++) {
            codedOutputStream.writeMessage(18, this.accelerometerMeasurements_.get(index));
        }
        for (Map.Entry<String, String> entry : this.tags_.entrySet()) {
            MapEntryLite.Metadata metadata = TagsDefaultEntryHolder.defaultEntry.metadata;
            String key = entry.getKey();
            String value = entry.getValue();
            // wire type 2: length-delimited entry holding key (field 1) and value (field 2)
            codedOutputStream.writeTag(19, 2);
            // The length prefix uses the same element sizes that getSerializedSize adds up, so the
            // declared entry length equals the key and value bytes that follow.
            codedOutputStream.writeUInt32NoTag(FieldSet.computeElementSize(metadata.keyType, 1, key)
                    + FieldSet.computeElementSize(metadata.valueType, 2, value));
            FieldSet.writeElement(codedOutputStream, metadata.keyType, 1, key);
            FieldSet.writeElement(codedOutputStream, metadata.valueType, 2, value);
        }
        long creationTimestamp = this.creationTimestampUnix_;
        if (creationTimestamp != 0) {
            codedOutputStream.writeUInt64(20, creationTimestamp);
        }
        int creationTimezoneOffset = this.creationTimezoneOffset_;
        if (creationTimezoneOffset != 0) {
            codedOutputStream.writeInt32(21, creationTimezoneOffset);
        }
    }

    /**
     * Both constructors start from DEFAULT_INSTANCE, and the marker argument is ignored.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<ProbeService$Probe, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(ProbeService$Probe.DEFAULT_INSTANCE);
        }

        public Builder(ProbeService$1 marker) {
            super(ProbeService$Probe.DEFAULT_INSTANCE);
        }
    }

    static {
        // Freezes the shared default, including its empty collections, before any builder or
        // parser copies from it.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
