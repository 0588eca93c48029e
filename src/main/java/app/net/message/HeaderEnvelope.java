/*
 * Defines a protobuf nano message that pairs a Header2 message as field 1 with a nested message
 * that has no fields as field 2. Each field is sent only when non-null. Sizes are computed first
 * and then fields are written in field-number order. readFrom dispatches on wire tags and merges
 * repeated occurrences into the same instance. parseFrom runs that parse over a whole byte array.
 */
package app.net.message;

import app.net.common.Header2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class HeaderEnvelope extends MessageNano {

    public Header2 header;
    public EmptyMessage extra;

    public HeaderEnvelope() {
        reset();
    }

    public HeaderEnvelope reset() {
        header = null;
        extra = null;
        // A value of -1 marks the serialized size as not yet computed, so the next size query
        // recomputes it instead of reusing a stale one.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (extra != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, extra);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(final CodedInputByteBufferNano inStream) throws IOException {
        return readFrom(inStream);
    }

    @Override
    public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        // writeMessage prefixes a nested message with its cached size, so these null checks must
        // match computeSerializedSize or the length prefix would disagree with the bytes written.
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (extra != null) {
            output.writeMessage(2, extra);
        }
        super.writeTo(output);
    }

    public HeaderEnvelope readFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                // readTag yields 0 at the end of input, which ends the parse normally.
                case 0:
                    return this;
                default:
                    // Unknown fields are skipped. parseUnknownField returns false on an end-group
                    // tag, which also stops parsing.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2. A repeated
                // occurrence merges into the existing header instead of replacing it.
                case 10:
                    if (header == null) {
                        header = new Header2();
                    }
                    input.readMessage(header);
                    break;
                case 18:
                    if (extra == null) {
                        extra = new EmptyMessage();
                    }
                    input.readMessage(extra);
                    break;
            }
        }
    }

    public static HeaderEnvelope parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return mergeFrom(new HeaderEnvelope(), data);
    }

    /**
     * Declares no fields, so as field 2 it costs two bytes: the tag and a zero length. Its
     * readFrom discards every field until end of input or an end-group tag.
     */
    public static final class EmptyMessage extends MessageNano {

        public EmptyMessage() {
            reset();
        }

        public EmptyMessage reset() {
            cachedSize = -1;
            return this;
        }

        @Override
        public MessageNano mergeFrom(final CodedInputByteBufferNano inStream) throws IOException {
            return this.readFrom(inStream);
        }

        public EmptyMessage readFrom(final CodedInputByteBufferNano input) throws IOException {
            int interruptedTag;
            do {
                interruptedTag = input.readTag();
            }
            while (interruptedTag != 0 && WireFormatNano.parseUnknownField(input, interruptedTag));
            return this;
        }
    }

}
