/*
 * Query is a protobuf-nano message with an info Header at field 1 and an Ack at field 2; Ack has
 * no fields of its own. readFrom loops over tags until the input ends, and writeTo and
 * computeSerializedSize emit non-null messages in field order. Unknown fields are skipped and not
 * stored. A byte array is decoded by passing a new Query to the static MessageNano.mergeFrom.
 */
package app.net.message;

import com.client.protocol.common.Header;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Query extends MessageNano {

    public Header info;
    public Query.Ack ack;

    /**
     * Tags 10 and 18 are fields 1 and 2, length-delimited; existing messages are reused, so
     * repeated occurrences merge.
     */
    public Query readFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag = input.readTag();
            switch(tag) {
                case 0:
                    return this;
                default:
                    if(!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                case 10:
                    if(this.info == null) {
                        this.info = new Header();
                    }

                    input.readMessage(this.info);
                    break;
                case 18:
                    if(this.ack == null) {
                        this.ack = new Query.Ack();
                    }

                    input.readMessage(this.ack);
                    break;
            }
        }
    }

    public Query() {
        this.clear();
    }

    public Query clear() {
        this.info = null;
        this.ack = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // writeMessage writes the cached size of info as its length, so computeSerializedSize must
        // run before this.
        if(this.info != null) {
            output.writeMessage(1, this.info);
        }

        if(this.ack != null) {
            output.writeMessage(2, this.ack);
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if(this.info != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.info);
        }

        if(this.ack != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.ack);
        }

        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return this.readFrom(input);
    }

    /**
     * Ack keeps the base writeTo and computeSerializedSize, which write nothing, so a present Ack
     * adds only 2 bytes to a Query: tag 18 and a zero length.
     */
    public static final class Ack extends MessageNano {

        /**
         * Ack knows no field, so every tag is skipped; the loop ends at tag 0 or at an end-group
         * tag.
         */
        public Ack readFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            do {
                tag = input.readTag();
            } while(tag != 0 && WireFormatNano.parseUnknownField(input, tag));

            return this;
        }

        public Ack() {
            this.clear();
        }

        public Query.Ack clear() {
            this.cachedSize = -1;
            return this;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return this.readFrom(input);
        }
    }
}
