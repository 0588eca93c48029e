/*
 * Encodes and decodes a request holding an optional common header (field 1) and an optional Body
 * (field 2), whose single field 1 is a string key. Callers set header and body and then serialise
 * it. computeSerializedSize and writeTo follow the same null and empty checks, so the length
 * prefix matches the written bytes. readFrom loops over tags until the end marker 0 and merges
 * into an existing header or body rather than replacing it. Unlike the response types, this class
 * has no static parseFrom, so decoding goes through the inherited mergeFrom entry points.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request with one string key, field 2 (10001, 10004, 10021, 11006, 11008).
 */
public final class KeyRequest extends MessageNano {

    public com.client.protocol.common.Header header;
    public Body body;

    public KeyRequest() {
        clear();
    }

    public KeyRequest clear() {
        header = null;
        body = null;
        // Clearing the cached size makes a reused instance report the length of its new contents
        // rather than the old one.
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

    public KeyRequest readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Only created when absent, so a second field-1 occurrence merges its fields
                    // into the first.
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

        public String key;

        public Body() {
            clear();
        }

        public Body clear() {
            // An empty key is never written, so sending an empty key and sending none produce the
            // same bytes.
            key = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.key.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.key.equals("")) output.writeString(1, this.key);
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
                    // Tag 10 is field 1, length-delimited (1 << 3 | 2).
                    case 10:
                        this.key = input.readString();
                        break;
                    default:
                        // Unrecognised fields are skipped and discarded; a false result ends the
                        // body early.
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
