/*
 * Handles a protobuf nano message made of a Header in field 1 and a Span in field 2, where Span
 * carries start and end as int32 values. Each level writes its fields in number order and skips
 * nulls and zeros. The size computation must count exactly what writeTo emits, because the
 * enclosing message writes the length before the bytes. Decoding goes from mergeFrom to
 * mergeFields, reads tags until 0, merges embedded messages into existing objects and skips any
 * unknown field. clear is run by each constructor and returns the instance for chaining.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with a header (field 1) and a {@link Span} body (field 2).
 */
public final class PairEnvelope extends MessageNano {

    public Header header;

    public Span body;

    public PairEnvelope() {
        clear();
    }

    public PairEnvelope clear() {
        header = null;
        body = null;
        // Setting -1 invalidates the cached size, so it is recomputed from the current fields when
        // next requested.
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
    public PairEnvelope mergeFields(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            // 10 and 18 are fields 1 and 2 with the length-delimited wire type. 0 signals the end
            // of input or of the nested length limit.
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
                        // The header is only created if missing, so duplicate field-1 entries
                        // combine into one object.
                        if (header == null) {
                            header = new Header();
                        }
                        input.readMessage(header);
                        break;
                    }

                case 18:
                    {
                        if (body == null) {
                            body = new Span();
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
    public static final class Span extends MessageNano {

        /**
         * Written as field 1 only when non-zero, so a value of 0 sends nothing and reads back as
         * 0.
         */
        public int start;

        public int end;

        public Span() {
            clear();
        }

        public Span clear() {
            start = 0;
            end = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // For example, start 3 and end 7 give 2 + 2 = 4 bytes, and a negative start alone
            // costs 11 bytes, because int32 varints sign-extend to ten bytes.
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
            // The same zero checks as in computeSerializedSize keep the written byte count equal
            // to the size counted earlier.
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
        public Span mergeFields(CodedInputByteBufferNano input)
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

                    // Tags 8 and 16 are fields 1 and 2 encoded as varints. A repeated occurrence
                    // overwrites the earlier value.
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
