/*
 * Notice is a protobuf-nano message with an optional Header2 at field 1 and an optional Flag at
 * field 2; Flag holds a single boolean at its own field 1. readFrom loops over tags until the
 * input ends. writeTo and computeSerializedSize emit only non-null messages and a true flag, in
 * field order, and parseFrom decodes a whole byte array into a new instance. Unknown fields are
 * skipped and not stored.
 */
package app.net.message;

import app.net.common.Header2;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Notice extends MessageNano {

    public Header2 header;
    public Notice.Flag flag;

    /**
     * Tags 10 and 18 are fields 1 and 2, both length-delimited; reading stops at tag 0 or at an
     * end-group tag that parseUnknownField rejects.
     */
    public Notice readFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag = input.readTag();
            switch(tag) {
                case 0:
                    return this;
                case 10:
                    if(this.header == null) {
                        this.header = new Header2();
                    }

                    input.readMessage(this.header);
                    break;
                case 18:
                    // Reusing an existing Flag lets a repeated field 2 merge into it.
                    if(this.flag == null) {
                        this.flag = new Notice.Flag();
                    }

                    input.readMessage(this.flag);
                    break;
                default:
                    if(!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    public Notice() {
        this.clear();
    }

    public Notice clear() {
        this.header = null;
        this.flag = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // writeMessage uses the nested message's cached size as its length, so sizes must be
        // computed before writing.
        if(this.header != null) {
            output.writeMessage(1, this.header);
        }

        if(this.flag != null) {
            output.writeMessage(2, this.flag);
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if(this.header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        }

        if(this.flag != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.flag);
        }

        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return this.readFrom(input);
    }

    public static Notice parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Malformed or truncated input throws InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new Notice(), data);
    }

    /**
     * A false value is not written, so absent and false parse the same way.
     */
    public static final class Flag extends MessageNano {

        public boolean enabled;

        /**
         * The loop continues after field 1 (tag 8, varint) or after a skipped unknown field; tag 0
         * or an end-group tag falls through to the return.
         */
        public Flag readFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                if(tag != 0) {
                    if(tag == 8) {
                        // readBool gives true for any non-zero varint.
                        this.enabled = input.readBool();
                        continue;
                    } else if(WireFormatNano.parseUnknownField(input, tag)) {
                        continue;
                    }
                }

                return this;
            }
        }

        public Flag() {
            this.clear();
        }

        public Notice.Flag clear() {
            this.enabled = false;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(this.enabled) {
                output.writeBool(1, this.enabled);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if(this.enabled) {
                // A true flag costs 2 bytes: one tag byte and one value byte.
                size += CodedOutputByteBufferNano.computeBoolSize(1, this.enabled);
            }

            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return this.readFrom(input);
        }
    }
}
