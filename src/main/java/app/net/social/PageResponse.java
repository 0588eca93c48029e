/*
 * Holds an optional Header2 and an optional Ref body, and Ref in turn wraps a single optional
 * Target at field 1, giving three levels of nesting on the wire. Each level writes only its
 * non-null members and builds its size from the same checks, so the cached size agrees with the
 * output. Decoding descends through readFrom at each level and reuses existing sub-messages, so
 * repeated occurrences merge instead of replacing.
 */
package app.net.social;

import app.net.common.Header2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PageResponse extends MessageNano {

    public Header2 header;
    public Ref body;

    public PageResponse() {
        clear();
    }

    public PageResponse clear() {
        header = null;
        body = null;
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

    public PageResponse readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1, length-delimited (1 << 3 | 2).
                case 10:
                    if (this.header == null) this.header = new Header2();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.body == null) this.body = new Ref();
                    input.readMessage(this.body);
                    break;
                // Unrecognised fields are skipped and not retained. An end-group tag makes
                // parseUnknownField return false and stops reading.
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * Fills a new instance from the whole array. Throws InvalidProtocolBufferNanoException if the
     * bytes are truncated or malformed.
     */
    public static PageResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PageResponse(), data);
    }

    public static final class Ref extends MessageNano {

        public Target value;

        public Ref() {
            clear();
        }

        public Ref clear() {
            // With a null value, Ref serialises to zero bytes of its own. When body is set, the
            // outer message still writes it as an empty field-2 record.
            value = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            return this.value == null ? size : size + CodedOutputByteBufferNano.computeMessageSize(1, this.value);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.value != null) output.writeMessage(1, this.value);
            super.writeTo(output);
        }

        public Ref readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 here is Ref's own field 1. Tags are scoped to each message, so it
                    // does not clash with the outer header's tag 10.
                    case 10:
                        if (this.value == null) this.value = new Target();
                        input.readMessage(this.value);
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
