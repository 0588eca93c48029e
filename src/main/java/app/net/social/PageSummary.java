/*
 * Converts a pair of an optional Header2 and an optional Indexed body to and from the protobuf
 * nano wire form. It uses the same header-plus-body layout as the other page messages in this
 * package, but with a richer body. Sizing and writing visit the fields in the order 1, 2, 3 under
 * identical null and zero checks. Reading dispatches on the tag and merges into sub-messages that
 * are already present.
 */
package app.net.social;

import app.net.common.Header2;
import proto.mall.api.model.MallProps;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PageSummary extends MessageNano {

    public Header2 header;
    public Indexed body;

    public PageSummary() {
        clear();
    }

    public PageSummary clear() {
        header = null;
        body = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        return this.body == null ? size : size + CodedOutputByteBufferNano.computeMessageSize(2, this.body);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.body != null) output.writeMessage(2, this.body);
        super.writeTo(output);
    }

    public PageSummary readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Creating the header only when it is absent lets several field-1 records
                    // merge into one Header2.
                    if (this.header == null) this.header = new Header2();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.body == null) this.body = new Indexed();
                    input.readMessage(this.body);
                    break;
                default:
                    // Other fields are skipped and dropped. parseUnknownField returns false on an
                    // end-group tag, which ends this message.
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * Throws InvalidProtocolBufferNanoException on malformed or truncated bytes.
     */
    public static PageSummary parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PageSummary(), data);
    }

    /**
     * Pairs a Target at field 1 (tag 10) with an int32 count at field 2 (tag 16 = 2 << 3 | 0, a
     * varint), and the current mall props at field 3.
     */
    public static final class Indexed extends MessageNano {

        public Target value;
        public int count;
        public MallProps mallProps;

        public Indexed() {
            clear();
        }

        public Indexed clear() {
            value = null;
            // count 0 is the default and is never written, so a decoded 0 cannot be told apart
            // from an absent field.
            count = 0;
            mallProps = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.value != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.value);
            // For example, a count of 1 costs 2 bytes (tag 16 plus one varint byte), and 300 costs
            // 3. Any negative count costs 11, because int32 varints sign-extend to 64 bits.
            if (this.count != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, this.count);
            return this.mallProps == null ? size : size + CodedOutputByteBufferNano.computeMessageSize(3, this.mallProps);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Uses the same order and conditions as computeSerializedSize, so the size cached by
            // the base class matches the written bytes.
            if (this.value != null) output.writeMessage(1, this.value);
            if (this.count != 0) output.writeInt32(2, this.count);
            if (this.mallProps != null) output.writeMessage(3, this.mallProps);
            super.writeTo(output);
        }

        public Indexed readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.value == null) this.value = new Target();
                        input.readMessage(this.value);
                        break;
                    case 16:
                        // A later count replaces an earlier one, while repeated Target or
                        // MallProps records merge into the existing instances.
                        this.count = input.readInt32();
                        break;
                    case 26:
                        if (this.mallProps == null) this.mallProps = new MallProps();
                        input.readMessage(this.mallProps);
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
