/*
 * Serialises a protobuf nano message holding a Header in field 1 and a Range body in field 2,
 * where Range holds two int32 values. The envelope writes each sub-message only when it is
 * non-null, and Range writes each number only when it is non-zero. So zero and absent cannot be
 * told apart after decoding, because both read back as 0. Parsing flows from mergeFrom to
 * mergeFields on each level, and readMessage limits the nested read to the body's length. The size
 * pass and the write pass must emit the same fields in the same order, or the length prefixes will
 * disagree with the bytes written.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with a header (field 1) and a {@link Range} body (field 2).
 */
public final class PageEnvelope extends MessageNano {

    public Header header;

    public Range body;

    public PageEnvelope() {
        clear();
    }

    public PageEnvelope clear() {
        header = null;
        body = null;
        // Dropping the cached size after a reset makes the next size query recompute it from the
        // cleared fields.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (body != null) {
            // For example, a body with start 5 and end 0 has an inner size of 2, so this adds 1
            // tag byte, 1 length byte and 2 payload bytes, 4 in all.
            size += CodedOutputByteBufferNano.computeMessageSize(2, body);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        return mergeFields(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (body != null) {
            output.writeMessage(2, body);
        }
        super.writeTo(output);
    }

    /**
     * Reads fields from the stream until the end of the message.
     */
    public PageEnvelope mergeFields(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 10 is field 1 and tag 18 is field 2, both length-delimited. Tag 0 marks the end
            // of the input or of the enclosing length limit.
            switch (tag) {
                case 0:
                    // Done.
                    return this;

                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        // End-group tag; stop here.
                        return this;
                    }
                    break;
                }

                case 10:
                    {
                        // Allocating only when null lets repeated field-1 entries merge into the
                        // one header instead of overwriting it.
                        if (header == null) {
                            header = new Header();
                        }
                        input.readMessage(header);
                        break;
                    }

                case 18:
                    {
                        if (body == null) {
                            body = new Range();
                        }
                        input.readMessage(body);
                        break;
                    }
            }
        }
    }

    /**
     * Two int32 values, start (field 1) and end (field 2).
     */
    public static final class Range extends MessageNano {

        /**
         * It is written as field 1 only when non-zero, so a start of 0 takes no bytes and decodes
         * back to 0.
         */
        public int start;

        public int end;

        public Range() {
            clear();
        }

        public Range clear() {
            start = 0;
            end = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Negative values are sign-extended as int32 varints and take ten bytes. A start of -1
            // therefore adds 11 bytes, counting the tag.
            if (start != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, start);
            }
            if (end != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, end);
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            return mergeFields(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // This must skip exactly the same zero values as computeSerializedSize, so that the
            // length written by the enclosing message matches the bytes that follow.
            if (start != 0) {
                output.writeInt32(1, start);
            }
            if (end != 0) {
                output.writeInt32(2, end);
            }
            super.writeTo(output);
        }

        /**
         * Reads fields from the stream until the end of the message.
         */
        public Range mergeFields(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // Done.
                        return this;

                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            // End-group tag; stop here.
                            return this;
                        }
                        break;
                    }

                    // Tags 8 and 16 are fields 1 and 2 with the varint wire type. If a field
                    // repeats in the stream, the last value read wins.
                    case 8:
                        {
                            start = input.readInt32();
                            break;
                        }

                    case 16:
                        {
                            end = input.readInt32();
                            break;
                        }
                }
            }
        }
    }

}
