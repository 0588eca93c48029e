/*
 * Builds a registration request from a header message and a RegisterInfo body and converts it to
 * and from the protobuf wire format. computeSerializedSize and writeTo walk the same fields in the
 * same order and skip anything at its default, so the counted bytes match the written ones.
 * readFrom loops over tags, filling or merging fields until the input ends. RegisterInfo sits
 * inside as field 2 and follows the same pattern for its five scalar fields.
 */
package app.net.api.chat.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request 13005: registration contact details.
 */
public final class RegisterRequest extends MessageNano {

    public com.client.protocol.common.Header header;
    public RegisterInfo body;

    public RegisterRequest() {
        clear();
    }

    public RegisterRequest clear() {
        header = null;
        body = null;
        // -1 marks the cached size as unknown, so the next size query recomputes it after fields
        // change.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A null sub-message is left out. A set one costs its tag byte, a length varint and its
        // own size: a 20-byte header adds 1 + 1 + 20 = 22.
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        if (this.body != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.body);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // writeMessage prefixes each sub-message with its cached size, so the size pass must run
        // first, as MessageNano.toByteArray does.
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.body != null) output.writeMessage(2, this.body);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    public RegisterRequest readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). An existing header is merged
                // into rather than replaced, so two field 1 records combine.
                case 10:
                    if (this.header == null) this.header = new com.client.protocol.common.Header();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.body == null) this.body = new RegisterInfo();
                    input.readMessage(this.body);
                    break;
                default:
                    // Unknown fields are skipped and reading goes on. parseUnknownField returns
                    // false only on an end-group tag, which ends this message.
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    public static final class RegisterInfo extends MessageNano {

        public int type;
        public String name;
        public String email;
        public String phone;
        public String code;

        public RegisterInfo() {
            clear();
        }

        public RegisterInfo clear() {
            type = 0;
            name = "";
            email = "";
            phone = "";
            // String fields must stay non-null, because both the size pass and the write pass call
            // equals on them.
            code = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Negative int32 values are encoded as ten-byte varints, so type = -1 costs 1 + 10 =
            // 11 bytes while type = 5 costs 2.
            if (this.type != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
            if (!this.name.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
            if (!this.email.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, this.email);
            if (!this.phone.equals("")) size += CodedOutputByteBufferNano.computeStringSize(4, this.phone);
            if (!this.code.equals("")) size += CodedOutputByteBufferNano.computeStringSize(5, this.code);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.type != 0) output.writeInt32(1, this.type);
            if (!this.name.equals("")) output.writeString(2, this.name);
            if (!this.email.equals("")) output.writeString(3, this.email);
            if (!this.phone.equals("")) output.writeString(4, this.phone);
            if (!this.code.equals("")) output.writeString(5, this.code);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public RegisterInfo readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1 as a varint, and 18, 26, 34 and 42 are fields 2 to 5,
                    // length-delimited. A later occurrence of a tag overwrites the earlier value.
                    case 8:
                        this.type = input.readInt32();
                        break;
                    case 18:
                        this.name = input.readString();
                        break;
                    case 26:
                        this.email = input.readString();
                        break;
                    case 34:
                        this.phone = input.readString();
                        break;
                    case 42:
                        this.code = input.readString();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
