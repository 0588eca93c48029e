/*
 * Defines a report message made of a header and a Body that holds a list of Mark records, each a
 * flat set of strings and integers, and converts it to and from the protobuf wire format. A sender
 * fills Body.marks; the library then sizes the message through computeSerializedSize and writes it
 * with writeTo, each of which goes down into Body and every Mark in the same order. Parsing goes
 * from mergeFrom to readFrom at every level. Body appends each decoded run of Mark entries to its
 * array, so parsing into a non-empty Body keeps the marks already there.
 */
package proto.nano.api.common.msg;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request 13001: the usage marks collected on the device.
 */
public final class MarkReport extends MessageNano {

    /**
     * The Header type is defined elsewhere; null leaves field 1 out.
     */
    public com.client.protocol.common.Header header;
    public Body body;

    public MarkReport() {
        clear();
    }

    public MarkReport clear() {
        header = null;
        body = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        if (this.body != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.body);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.body != null) output.writeMessage(2, this.body);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    public MarkReport readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    if (this.header == null) this.header = new com.client.protocol.common.Header();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.body == null) this.body = new Body();
                    input.readMessage(this.body);
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    public static final class Body extends MessageNano {

        /**
         * Repeated field 1; clear() sets it to the shared empty array rather than null, though
         * null is also tolerated when sizing and writing.
         */
        public Mark[] marks;

        public Body() {
            clear();
        }

        public Body clear() {
            marks = Mark.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each non-null Mark adds its tag, a length prefix and its own size; null entries are
            // skipped here and in writeTo alike, so the two stay in step.
            if (this.marks != null) for (Mark e : this.marks) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(1, e);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.marks != null) for (Mark e : this.marks) if (e != null) output.writeMessage(1, e);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public Body readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1, length-delimited. The run of back-to-back Mark entries is
                    // counted first without consuming input, the array grows once by that count,
                    // and every entry but the last is followed by readTag to consume the repeated
                    // tag. Example: marks empty and 4 entries in a row give n = 4; slots 0 to 2
                    // are filled in the loop and slot 3 after it. A Mark entry separated from the
                    // run by another field starts a new run and is appended on a later pass.
                    case 10: {
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.marks == null ? 0 : this.marks.length;
                        Mark[] a = new Mark[i + n];
                        if (i != 0) System.arraycopy(this.marks, 0, a, 0, i);
                        for (; i < a.length - 1; i++) {
                            a[i] = new Mark();
                            input.readMessage(a[i]);
                            input.readTag();
                        }
                        a[i] = new Mark();
                        input.readMessage(a[i]);
                        this.marks = a;
                        break;
                    }
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }

        /**
         * One usage record; strings default to empty and integers to 0, and only non-default
         * values are written.
         */
        public static final class Mark extends MessageNano {

            /**
             * Shared zero-length Mark array, built once under the library's lazy-init lock;
             * volatile makes the unlocked first check in emptyArray see a fully built array.
             */
            private static volatile Mark[] _emptyArray;

            public static Mark[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new Mark[0];
                    }
                }
                return _emptyArray;
            }

            public String session;
            public long timestamp;
            public String version;
            public int release;
            public int platform;
            public String device;
            public String userKey;
            public String deviceId;
            public String channel;
            public int actionID;
            public int pageID;
            public String extra;

            public Mark() {
                clear();
            }

            /**
             * Every string starts as empty rather than null, because the size and write methods
             * call equals on each one; setting one to null later makes serialising throw
             * NullPointerException.
             */
            public Mark clear() {
                session = "";
                timestamp = 0L;
                version = "";
                release = 0;
                platform = 0;
                device = "";
                userKey = "";
                deviceId = "";
                channel = "";
                actionID = 0;
                pageID = 0;
                extra = "";
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.session.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.session);
                // timestamp is encoded as an int64 varint. A value of 1,000,000,000,000 needs 40
                // bits, so 6 bytes, plus 1 for the tag; a negative value takes 10 bytes.
                if (this.timestamp != 0L) size += CodedOutputByteBufferNano.computeInt64Size(2, this.timestamp);
                if (!this.version.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, this.version);
                if (this.release != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, this.release);
                if (this.platform != 0) size += CodedOutputByteBufferNano.computeInt32Size(5, this.platform);
                if (!this.device.equals("")) size += CodedOutputByteBufferNano.computeStringSize(6, this.device);
                if (!this.userKey.equals("")) size += CodedOutputByteBufferNano.computeStringSize(7, this.userKey);
                if (!this.deviceId.equals("")) size += CodedOutputByteBufferNano.computeStringSize(8, this.deviceId);
                if (!this.channel.equals("")) size += CodedOutputByteBufferNano.computeStringSize(9, this.channel);
                if (this.actionID != 0) size += CodedOutputByteBufferNano.computeInt32Size(10, this.actionID);
                if (this.pageID != 0) size += CodedOutputByteBufferNano.computeInt32Size(11, this.pageID);
                if (!this.extra.equals("")) size += CodedOutputByteBufferNano.computeStringSize(12, this.extra);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (!this.session.equals("")) output.writeString(1, this.session);
                if (this.timestamp != 0L) output.writeInt64(2, this.timestamp);
                if (!this.version.equals("")) output.writeString(3, this.version);
                if (this.release != 0) output.writeInt32(4, this.release);
                if (this.platform != 0) output.writeInt32(5, this.platform);
                if (!this.device.equals("")) output.writeString(6, this.device);
                if (!this.userKey.equals("")) output.writeString(7, this.userKey);
                if (!this.deviceId.equals("")) output.writeString(8, this.deviceId);
                if (!this.channel.equals("")) output.writeString(9, this.channel);
                if (this.actionID != 0) output.writeInt32(10, this.actionID);
                if (this.pageID != 0) output.writeInt32(11, this.pageID);
                if (!this.extra.equals("")) output.writeString(12, this.extra);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            /**
             * Case values are wire tags. Strings use wire type 2 (10, 26, 50, 58, 66, 74 and 98
             * are fields 1, 3, 6, 7, 8, 9 and 12), and integers use type 0 (16, 32, 40, 80 and 88
             * are fields 2, 4, 5, 10 and 11). For example, 98 = 12 × 8 + 2.
             */
            public Mark readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            this.session = input.readString();
                            break;
                        case 16:
                            this.timestamp = input.readInt64();
                            break;
                        case 26:
                            this.version = input.readString();
                            break;
                        case 32:
                            this.release = input.readInt32();
                            break;
                        case 40:
                            this.platform = input.readInt32();
                            break;
                        case 50:
                            this.device = input.readString();
                            break;
                        case 58:
                            this.userKey = input.readString();
                            break;
                        case 66:
                            this.deviceId = input.readString();
                            break;
                        case 74:
                            this.channel = input.readString();
                            break;
                        case 80:
                            this.actionID = input.readInt32();
                            break;
                        case 88:
                            this.pageID = input.readInt32();
                            break;
                        case 98:
                            this.extra = input.readString();
                            break;
                        // Unknown fields are skipped without being kept; an end-group tag stops
                        // the parse and returns the fields read so far.
                        default:
                            if (WireFormatNano.parseUnknownField(input, tag)) break;
                            return this;
                    }
                }
            }
        }
    }
}
