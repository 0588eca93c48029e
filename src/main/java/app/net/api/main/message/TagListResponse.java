/*
 * Holds a Header2 and a Data body whose only field is a repeated list of strings, and converts
 * them to and from the wire format. parseFrom sends the bytes through readFrom, which creates the
 * body the first time it appears and lets Data.readFrom collect every field 1 string in arrival
 * order. The size and write passes walk the same elements, so the length prefix given to Data
 * matches its bytes.
 */
package app.net.api.main.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Response 10901: a list of strings.
 */
public final class TagListResponse extends MessageNano {

    public app.net.common.Header2 header;
    public Data body;

    public TagListResponse() {
        clear();
    }

    public TagListResponse clear() {
        header = null;
        body = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        if (this.body != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.body);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.body != null) output.writeMessage(2, this.body);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    public TagListResponse readFrom(CodedInputByteBufferNano input) throws IOException {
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
                    if (this.body == null) this.body = new Data();
                    input.readMessage(this.body);
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    public static TagListResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Returns the parsed response. Empty input gives an instance whose header and body are
        // both null.
        return MessageNano.mergeFrom(new TagListResponse(), data);
    }

    public static final class Data extends MessageNano {

        public String[] results;

        public Data() {
            clear();
        }

        public Data clear() {
            // Starts from the library's shared empty string array, so a cleared Data serializes to
            // zero bytes.
            results = WireFormatNano.EMPTY_STRING_ARRAY;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Every element is sized and written with no null check, unlike the message arrays, so
            // each entry must be a non-null string. An empty string is still written and costs 1 +
            // 1 + 0 = 2 bytes.
            if (this.results != null) for (String e : this.results) size += CodedOutputByteBufferNano.computeStringSize(1, e);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.results != null) for (String e : this.results) output.writeString(1, e);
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
                    // Consecutive tag-10 strings are read as one run: the count is taken ahead and
                    // the array grows once. Example: with 1 string held and 2 arriving, a has
                    // length 3; index 1 is read in the loop, which also consumes the next tag, and
                    // index 2 is read after it.
                    case 10: {
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.results == null ? 0 : this.results.length;
                        String[] a = new String[i + n];
                        if (i != 0) System.arraycopy(this.results, 0, a, 0, i);
                        for (; i < a.length - 1; i++) {
                            a[i] = input.readString();
                            input.readTag();
                        }
                        a[i] = input.readString();
                        // Old strings stay in front, so merging into a filled Data appends.
                        this.results = a;
                        break;
                    }
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
