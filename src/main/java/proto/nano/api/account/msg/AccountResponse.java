/*
 * Defines a response message of a header and a Data body, which holds three integers and a detail
 * string, and converts it to and from the protobuf wire format. Callers with raw bytes use
 * parseFrom, which builds a fresh instance and fills it through mergeFrom and readFrom. The size
 * and write methods serve the other direction and must skip the same default fields.
 */
package proto.nano.api.account.msg;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Response 12004: the account state after the action.
 */
public final class AccountResponse extends MessageNano {

    /**
     * Header2 is defined elsewhere; on read it is created only when field 1 is present.
     */
    public app.net.common.Header2 header;
    public Data data;

    public AccountResponse() {
        clear();
    }

    public AccountResponse clear() {
        header = null;
        data = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        if (this.data != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.data);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.data != null) output.writeMessage(2, this.data);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    /**
     * Tags 10 and 18 are fields 1 and 2, both length-delimited; tag 0 marks the end of input.
     */
    public AccountResponse readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    if (this.header == null) this.header = new app.net.common.Header2();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.data == null) this.data = new Data();
                    input.readMessage(this.data);
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * Parses a whole byte array into a new instance; malformed or truncated input throws
     * InvalidProtocolBufferNanoException rather than returning a partly filled object.
     */
    public static AccountResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new AccountResponse(), data);
    }

    /**
     * Body of the response: type, state and enabled as int32 fields 1 to 3, and detail as string
     * field 4.
     */
    public static final class Data extends MessageNano {

        public int type;
        public int state;
        public int enabled;
        public String detail;

        public Data() {
            clear();
        }

        public Data clear() {
            type = 0;
            state = 0;
            enabled = 0;
            detail = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.type != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
            if (this.state != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, this.state);
            if (this.enabled != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, this.enabled);
            // detail must not be null, since equals is called on it here and in writeTo.
            if (!this.detail.equals("")) size += CodedOutputByteBufferNano.computeStringSize(4, this.detail);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.type != 0) output.writeInt32(1, this.type);
            if (this.state != 0) output.writeInt32(2, this.state);
            if (this.enabled != 0) output.writeInt32(3, this.enabled);
            if (!this.detail.equals("")) output.writeString(4, this.detail);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        /**
         * Tags 8, 16 and 24 are varint fields 1 to 3, and 34 is field 4, length-delimited; if a
         * field repeats in the input, its last value wins.
         */
        public Data readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.type = input.readInt32();
                        break;
                    case 16:
                        this.state = input.readInt32();
                        break;
                    case 24:
                        this.enabled = input.readInt32();
                        break;
                    case 34:
                        this.detail = input.readString();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
