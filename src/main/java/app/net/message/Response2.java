/*
 * Response2 is a protobuf-nano message with an optional Header2 at field 1 and an optional
 * Counters message at field 2. readFrom loops over tags until the input ends. writeTo and
 * computeSerializedSize emit non-null messages in field order, and Counters omits zero ints.
 * parseFrom decodes a whole byte array into a new instance, and mergeFrom lets readMessage fill
 * this class when it is nested. Unknown fields are skipped and not stored, so decoding and then
 * encoding drops them.
 */
package app.net.message;

import app.net.common.Header2;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Response2 extends MessageNano {

    public Header2 header;
    public Counters payload;

    /**
     * Tags 10 and 18 are fields 1 and 2, both length-delimited; reading stops at tag 0 or at an
     * end-group tag.
     */
    public Response2 readFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag = input.readTag();
            switch(tag) {
                case 0:
                    return this;
                case 10:
                    if(this.header == null) {
                        this.header = new Header2();
                    }

                    input.readMessage(this.header);
                    break;
                case 18:
                    // Reusing an existing Counters makes a repeated field 2 merge into it, so a
                    // later occurrence overwrites only the ints it carries.
                    if(this.payload == null) {
                        this.payload = new Counters();
                    }

                    input.readMessage(this.payload);
                    break;
                default:
                    if(!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    public Response2() {
        this.clear();
    }

    public Response2 clear() {
        this.header = null;
        this.payload = null;
        // -1 marks the size as not computed, so the next getCachedSize recomputes it.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // writeMessage uses each nested message's cached size as its length prefix, so the size
        // pass must come first, as in MessageNano.toByteArray.
        if(this.header != null) {
            output.writeMessage(1, this.header);
        }

        if(this.payload != null) {
            output.writeMessage(2, this.payload);
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // For a null header and a payload with only version = 5, the payload body is 2 bytes, so
        // the total is 1 tag + 1 length + 2 = 4 bytes.
        int size = super.computeSerializedSize();
        if(this.header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        }

        if(this.payload != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.payload);
        }

        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return this.readFrom(input);
    }

    public static Response2 parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Starts from a cleared instance; malformed or truncated input throws
        // InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new Response2(), data);
    }

    /**
     * Four int32 values (version, host, domain, port) at fields 1 to 4 (tags 8, 16, 24 and 32, all varints). A zero value is
     * not written, so a parsed 0 may mean either zero or absent.
     */
    public static final class Counters extends MessageNano {

        public int version;
        public int host;
        public int domain;
        public int port;

        /**
         * Tag 32 is field 4 as a varint. Each scalar tag overwrites the earlier value, so the last
         * one wins; other tags are skipped.
         */
        public Counters readFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 8:
                        // readInt32 reads a varint and keeps its low 32 bits, so a ten-byte
                        // negative value reads back as the same negative int.
                        this.version = input.readInt32();
                        break;
                    case 16:
                        this.host = input.readInt32();
                        break;
                    case 24:
                        this.domain = input.readInt32();
                        break;
                    case 32:
                        this.port = input.readInt32();
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public Counters() {
            this.clear();
        }

        /**
         * Zero defaults line up with writeTo, which leaves zero values out.
         */
        public Counters clear() {
            this.version = 0;
            this.host = 0;
            this.domain = 0;
            this.port = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A negative count still encodes, as a ten-byte varint, because int32 is
            // sign-extended. For example, version = 5 takes 2 bytes and version = -1 takes 11.
            if(this.version != 0) {
                output.writeInt32(1, this.version);
            }

            if(this.host != 0) {
                output.writeInt32(2, this.host);
            }

            if(this.domain != 0) {
                output.writeInt32(3, this.domain);
            }

            if(this.port != 0) {
                output.writeInt32(4, this.port);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // The checks must match writeTo exactly, or a parent's length prefix for this message
            // would be wrong.
            int size = super.computeSerializedSize();
            if(this.version != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.version);
            }

            if(this.host != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.host);
            }

            if(this.domain != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.domain);
            }

            if(this.port != 0) {
                // A negative port adds 11 bytes here, matching what writeInt32 emits.
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.port);
            }

            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return this.readFrom(input);
        }
    }
}
