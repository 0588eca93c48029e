/*
 * Defines a protobuf-nano message with an optional Header2 as field 1 and an optional nested
 * BatchAck as field 2, both length-delimited. Sizing and writeTo visit the same non-null fields in
 * field order, so the cached size matches the bytes written. readFrom reads tags until end of
 * input, and parseFrom decodes a byte array through mergeFrom into readFrom.
 */
package app.net.message;

import app.net.common.Header2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PageBatch extends MessageNano {
    public Header2 summary;
    public BatchAck ack;

    public PageBatch() {
        clear();
    }

    /**
     * Sets both fields to null and cachedSize to -1, which marks the size as not yet computed; the
     * constructor relies on this.
     */
    public PageBatch clear() {
        summary = null;
        ack = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (summary != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, summary);
        }
        if (ack != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, ack);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (summary != null) {
            output.writeMessage(1, summary);
        }
        if (ack != null) {
            output.writeMessage(2, ack);
        }
        super.writeTo(output);
    }

    public PageBatch readFrom(CodedInputByteBufferNano input) throws IOException {
        // Tag 10 is field 1 with wire type 2 (1 << 3 | 2) and tag 18 is field 2 with wire type 2;
        // readTag returns 0 at end of input, which ends the loop.
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
            switch (tag) {
                case 10:
                    // An existing summary is reused, so a second occurrence of field 1 merges into
                    // it instead of replacing it.
                    if (summary == null) {
                        summary = new Header2();
                    }
                    input.readMessage(summary);
                    break;
                case 18:
                    if (ack == null) {
                        ack = new BatchAck();
                    }
                    input.readMessage(ack);
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
        return this;
    }

    public static PageBatch parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PageBatch(), data);
    }

    public static final class BatchAck extends MessageNano {
        public BatchAck() {
            clear();
        }

        public BatchAck clear() {
            cachedSize = -1;
            return this;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        /**
         * BatchAck declares no fields, so every tag is skipped until end of input or an end-group
         * tag; a present ack encodes as just a tag byte and a zero length.
         */
        public BatchAck readFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            do {
                tag = input.readTag();
            } while (tag != 0 && WireFormatNano.parseUnknownField(input, tag));
            return this;
        }
    }
}
