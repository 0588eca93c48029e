/*
 * Holds a decoded reply made of an optional common header and an optional Data body, and converts
 * it to and from the protobuf nano wire format. The body carries a numeric id and a token string.
 * parseFrom builds an empty instance and fills it through readFrom, which walks tags until the end
 * of input. writeTo and computeSerializedSize must visit the same fields in the same order with
 * the same skip rules, so the computed size matches the bytes written. A nested message that is
 * already set is read into, so repeated occurrences merge rather than replace.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Response 10006: the user id and token granted with a charm reward.
 */
public final class CharmRewardResponse extends MessageNano {

    public app.net.common.Header2 header;
    public Data data;

    public CharmRewardResponse() {
        clear();
    }

    public CharmRewardResponse clear() {
        header = null;
        data = null;
        // Resetting the cached size to -1 makes the next size query recompute it instead of
        // reusing a length from before the fields changed.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A null submessage is left out entirely, while an empty one still writes a tag and a zero
        // length, so absent and empty stay distinguishable after a round trip.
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

    public CharmRewardResponse readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // A tag is the field number shifted left by 3 plus the wire type: 10 is field 1
                // length-delimited (1 << 3 | 2), and 18 is field 2 the same way.
                case 10:
                    if (this.header == null) this.header = new app.net.common.Header2();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.data == null) this.data = new Data();
                    input.readMessage(this.data);
                    break;
                default:
                    // Unknown fields are skipped and dropped, not kept for re-encoding; a false
                    // result, for an end-group tag, ends this message.
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    public static CharmRewardResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Throws InvalidProtocolBufferNanoException when the bytes are malformed or truncated.
        return MessageNano.mergeFrom(new CharmRewardResponse(), data);
    }

    public static final class Data extends MessageNano {

        public int uid;
        public String token;

        public Data() {
            clear();
        }

        public Data clear() {
            uid = 0;
            token = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Zero and the empty string are not written, and a reader that sees no tag keeps the
            // value set by clear, so both sides agree on the defaults.
            if (this.uid != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.uid);
            if (!this.token.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.token);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.uid != 0) output.writeInt32(1, this.uid);
            if (!this.token.equals("")) output.writeString(2, this.token);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public Data readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1 as a varint (1 << 3 | 0); 18 is field 2 as a
                    // length-delimited string.
                    case 8:
                        this.uid = input.readInt32();
                        break;
                    case 18:
                        this.token = input.readString();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
