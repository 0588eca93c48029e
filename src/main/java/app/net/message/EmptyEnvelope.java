/*
 * Encodes and decodes a protobuf nano message whose field 1 is a Header and whose field 2 is a
 * field-less Ack. Both fields are nullable and are written only when set, so a body that is
 * present but empty still costs two bytes on the wire while a null body costs none. Decoding goes
 * from mergeFrom into mergeFields, which merges repeated occurrences of a field into the same
 * object instead of replacing it. Each constructor calls clear, and a reused instance must be
 * cleared before it merges fresh data.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with a header (field 1) and an empty {@link Ack} body (field 2).
 */
public final class EmptyEnvelope extends MessageNano {

    public Header header;

    public Ack body;

    public EmptyEnvelope() {
        clear();
    }

    public EmptyEnvelope clear() {
        header = null;
        body = null;
        // Marks the size as not yet computed, so the next size query recalculates it instead of
        // returning a value left over from earlier field contents.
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
            // A non-null Ack adds exactly two bytes here: one for tag 18 and one for the zero
            // length, because Ack has no fields of its own.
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
    public EmptyEnvelope mergeFields(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            // A tag is the field number shifted left three bits plus the wire type, so 10 is field
            // 1 and 18 is field 2, both length-delimited. A 0 tag means the input, or the current
            // nested limit, is used up. Case order inside the switch does not matter, even with
            // default listed first.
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
                        // Reusing an existing header makes a second field-1 entry merge into the
                        // first, which is the protobuf rule for embedded messages.
                        if (header == null) {
                            header = new Header();
                        }
                        input.readMessage(header);
                        break;
                    }

                case 18:
                    {
                        if (body == null) {
                            body = new Ack();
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
    public static final class Ack extends MessageNano {

        public Ack() {
            clear();
        }

        public Ack clear() {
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
        public Ack mergeFields(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // Done.
                        return this;

                    // Every tag lands here, so any fields a sender puts inside the body are
                    // skipped and dropped, and re-encoding produces an empty Ack.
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
