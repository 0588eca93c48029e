/*
 * Wraps an optional Header2 at field 1 and an optional field-less Empty body at field 2 as a
 * protobuf nano message. Each one is serialised only when non-null. computeSerializedSize and
 * writeTo test the same fields in the same order, so the reported size matches the bytes written.
 * readFrom merges decoded fields into this instance, and parseFrom builds a fresh instance from a
 * byte array.
 */
package app.net.social;

import app.net.common.Header2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PageAck extends MessageNano {

    public Header2 header;
    public Empty body;

    public PageAck() {
        clear();
    }

    public PageAck clear() {
        header = null;
        body = null;
        // Setting cachedSize to -1 tells the MessageNano base that the serialised size must be
        // recomputed before it is used again.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        return this.body == null ? size : size + CodedOutputByteBufferNano.computeMessageSize(2, this.body);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.body != null) output.writeMessage(2, this.body);
        super.writeTo(output);
    }

    public PageAck readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at end of input, which ends the message normally.
                case 0:
                    return this;
                // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). An existing header is reused,
                // so a second occurrence merges into it instead of replacing it.
                case 10:
                    if (this.header == null) this.header = new Header2();
                    input.readMessage(this.header);
                    break;
                // Tag 18 is field 2, length-delimited (2 << 3 | 2).
                case 18:
                    if (this.body == null) this.body = new Empty();
                    input.readMessage(this.body);
                    break;
                // Other tags are skipped and not kept, so re-serialising drops them.
                // parseUnknownField returns false on an end-group tag, which stops reading.
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * Throws InvalidProtocolBufferNanoException when the bytes are truncated or malformed.
     */
    public static PageAck parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PageAck(), data);
    }

    public static final class Empty extends MessageNano {

        public Empty() {
            clear();
        }

        public Empty clear() {
            // Empty has no fields, so clearing only invalidates the cached size.
            cachedSize = -1;
            return this;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        // No known fields: skips unknown fields until the end of input.
        public Empty readFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            do {
                tag = input.readTag();
            } while (tag != 0 && WireFormatNano.parseUnknownField(input, tag));
            return this;
        }
    }
}
