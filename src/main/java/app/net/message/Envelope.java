/*
 * Envelope holds two optional sub-messages, a Header at field 1 and a field-less Heartbeat at
 * field 2, and converts them to and from the protobuf wire format. writeTo emits only non-null
 * fields, and computeSerializedSize adds up the same fields, so the two must stay in step.
 * mergeFields reads tags until the input ends, creating or merging into the matching field.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Envelope extends MessageNano {

    public Header header;
    public Heartbeat heartbeat;

    public Envelope() {
        clear();
    }

    public Envelope clear() {
        this.header = null;
        this.heartbeat = null;
        // Setting cachedSize to -1 marks any previously computed size as stale.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            // A null field is treated as absent and costs nothing; a set Heartbeat still adds two
            // bytes, one for the tag and one for its zero length.
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (heartbeat != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, heartbeat);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        mergeFields(input);
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (heartbeat != null) {
            output.writeMessage(2, heartbeat);
        }
        super.writeTo(output);
    }

    public Envelope mergeFields(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 10 is field 1 and tag 18 is field 2, both length-delimited; tag 0 means the
            // input, or the current nested message, is exhausted.
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unrecognised fields are skipped without being stored, so they are not
                    // written back out; a false result ends the read.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // Reusing an existing Header means a repeated field 1 merges into it rather
                    // than replacing it.
                    if (header == null) {
                        header = new Header();
                    }
                    input.readMessage(header);
                    break;
                }
                case 18: {
                    if (heartbeat == null) {
                        heartbeat = new Heartbeat();
                    }
                    input.readMessage(heartbeat);
                    break;
                }
            }
        }
    }

    public static final class Heartbeat extends MessageNano {

        public Heartbeat() {
            clear();
        }

        public Heartbeat clear() {
            cachedSize = -1;
            return this;
        }

        @Override
        public MessageNano mergeFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            mergeFields(input);
            return this;
        }

        public Heartbeat mergeFields(
                CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }
}
