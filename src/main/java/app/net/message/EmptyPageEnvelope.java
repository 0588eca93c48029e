/*
 * Reads and writes a protobuf nano message that pairs a Header in field 1 with a Marker in field
 * 2, and the Marker carries no fields. The only thing the body conveys is whether it is present. A
 * null body is left off the wire, while a non-null one is written as a zero-length entry.
 * mergeFrom hands parsing to mergeFields, which loops over tags until the end of the message and
 * keeps filling objects that already exist. clear runs in each constructor and resets both fields
 * to null.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with a header (field 1) and an empty {@link Marker} body (field 2).
 */
public final class EmptyPageEnvelope extends MessageNano {

    public Header header;

    public Marker body;

    public EmptyPageEnvelope() {
        clear();
    }

    public EmptyPageEnvelope clear() {
        header = null;
        body = null;
        // Resetting the cached size keeps a later size query from reporting the byte count of
        // fields that were just cleared.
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
            // For a non-null Marker this counts one byte for tag 18 plus one byte for its length
            // of zero, two bytes in all.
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
    public EmptyPageEnvelope mergeFields(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tags 10 and 18 are fields 1 and 2 with the length-delimited wire type. Tag 0 is
            // returned once the input, or the length limit of an enclosing readMessage, is
            // reached.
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
                        // The header is created only on first sight, so later field-1 entries
                        // merge into it rather than replacing it.
                        if (header == null) {
                            header = new Header();
                        }
                        input.readMessage(header);
                        break;
                    }

                case 18:
                    {
                        if (body == null) {
                            body = new Marker();
                        }
                        input.readMessage(body);
                        break;
                    }
            }
        }
    }

    /**
     * A message without fields.
     */
    public static final class Marker extends MessageNano {

        public Marker() {
            clear();
        }

        public Marker clear() {
            cachedSize = -1;
            return this;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            return mergeFields(input);
        }

        /**
         * Skips all fields until the end of the message.
         */
        public Marker mergeFields(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // Done.
                        return this;

                    // Since Marker handles no tags itself, whatever arrives inside the body is
                    // skipped. The decoded Marker therefore holds nothing even when the sender
                    // wrote fields.
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            // End-group tag; stop here.
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

}
