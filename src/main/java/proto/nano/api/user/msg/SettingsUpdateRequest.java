/*
 * Wraps an optional header and a Params body in a protobuf message and reads and writes it with
 * the nano runtime, through the clear, size, write and tag-loop cycle. Params carries an int32, a
 * user key, a repeated list of image strings and a content string. Across reads only the images
 * array grows; the scalar fields are overwritten. writeTo and computeSerializedSize must stay in
 * step, because the size becomes the length prefix when the message is nested.
 */
package proto.nano.api.user.msg;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request 10017: a report about another user.
 */
public final class SettingsUpdateRequest extends MessageNano {

    /**
     * Field 1, length-delimited; when read it merges into an existing instance instead of
     * replacing it.
     */
    public com.client.protocol.common.Header header;
    public Params params;

    public SettingsUpdateRequest() {
        clear();
    }

    public SettingsUpdateRequest clear() {
        header = null;
        params = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        if (this.params != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.params);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.params != null) output.writeMessage(2, this.params);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    public SettingsUpdateRequest readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    if (this.header == null) this.header = new com.client.protocol.common.Header();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.params == null) this.params = new Params();
                    input.readMessage(this.params);
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * Fields 1 to 4: reportType is a varint at tag 8, the others are length-delimited at tags 18,
     * 26 and 34.
     */
    public static final class Params extends MessageNano {

        public int reportType;
        public String userKey;
        public String[] images;
        public String content;

        public Params() {
            clear();
        }

        public Params clear() {
            reportType = 0;
            userKey = "";
            // Starts from the shared empty array, so a fresh instance writes no tag-26 entries and
            // readFrom copies nothing before appending.
            images = WireFormatNano.EMPTY_STRING_ARRAY;
            content = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.reportType != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.reportType);
            if (!this.userKey.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.userKey);
            // Every array element is counted, empty strings included, unlike the scalar strings
            // that are skipped when empty; writeTo matches this, so each element round-trips.
            if (this.images != null) for (String e : this.images) size += CodedOutputByteBufferNano.computeStringSize(3, e);
            if (!this.content.equals("")) size += CodedOutputByteBufferNano.computeStringSize(4, this.content);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.reportType != 0) output.writeInt32(1, this.reportType);
            if (!this.userKey.equals("")) output.writeString(2, this.userKey);
            if (this.images != null) for (String e : this.images) output.writeString(3, e);
            if (!this.content.equals("")) output.writeString(4, this.content);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public Params readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.reportType = input.readInt32();
                        break;
                    case 18:
                        this.userKey = input.readString();
                        break;
                    case 26: {
                        // Same append scheme as a repeated message: the run of consecutive tag-26
                        // strings is counted and appended after existing images, and the tag
                        // between elements is consumed. With 1 image held and 2 on the wire, a has
                        // length 3; slot 1 is read in the loop and slot 2 after it.
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = this.images == null ? 0 : this.images.length;
                        String[] a = new String[i + n];
                        if (i != 0) System.arraycopy(this.images, 0, a, 0, i);
                        for (; i < a.length - 1; i++) {
                            a[i] = input.readString();
                            input.readTag();
                        }
                        a[i] = input.readString();
                        this.images = a;
                        break;
                    }
                    case 34:
                        this.content = input.readString();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
