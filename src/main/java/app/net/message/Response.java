/*
 * Response carries a Header2 (field 1) and an Info detail block (field 2) and is built from bytes
 * through parseFrom. Info holds four strings and a float that are written only when non-default,
 * plus a repeated list of tag strings at field 5. The size and write methods must agree field for
 * field, since each nested message is preceded by the size computed here. Parsing reads tags in a
 * loop until tag 0, filling fields by tag and skipping ones it does not recognise.
 */
package app.net.message;

import app.net.common.Header2;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * 返回客户端结构
 */
public final class Response extends MessageNano {

    public Header2 header;
    // 详细内容
    public Info info;

    public Response() {
        clear();
    }

    public Response clear() {
        this.header = null;
        this.info = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (info != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, info);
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
        if (info != null) {
            output.writeMessage(2, info);
        }
        super.writeTo(output);
    }

    public Response mergeFields(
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
                case 10: {
                    if (header == null) {
                        header = new Header2();
                    }
                    input.readMessage(header);
                    break;
                }
                case 18: {
                    // A repeated field 2 merges into the existing Info: strings and score take the
                    // later value and tags are appended.
                    if (info == null) {
                        info = new Info();
                    }
                    input.readMessage(info);
                    break;
                }
            }
        }
    }

    public static Response parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Malformed or truncated bytes surface as InvalidProtocolBufferNanoException; each call
        // parses into a new Response.
        return MessageNano.mergeFrom(new Response(), data);
    }

    public static final class Info extends MessageNano {

        public String name;
        public String path;
        public String label;
        public float score;
        /**
         * Null entries in tags are skipped both on write and in the size count.
         */
        public String[] tags;
        public String summary;

        public Info() {
            clear();
        }

        public Info clear() {
            name = "";
            path = "";
            label = "";
            score = 0F;
            // The library's shared empty string array is the default; merging replaces it with a
            // new array rather than writing into it.
            tags = WireFormatNano.EMPTY_STRING_ARRAY;
            summary = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
            }
            if (!this.path.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.path);
            }
            if (!this.label.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.label);
            }
            // Comparing bit patterns rather than values means -0.0f and NaN are written while only
            // a true 0.0f is omitted.
            if (Float.floatToIntBits(this.score)
                    != Float.floatToIntBits(0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(4, this.score);
            }
            if (tags != null && tags.length > 0) {
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < tags.length; i++) {
                    String element = tags[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                // Tag 42 fits in one byte, so each non-null tag adds one byte on top of its length
                // prefix and text; for ASCII tags {"a", null, "bc"} dataCount is 2, dataSize is 2
                // + 3 = 5, and 7 bytes are added.
                size += 1 * dataCount;
            }
            if (!this.summary.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.summary);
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
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (!this.path.equals("")) {
                output.writeString(2, this.path);
            }
            if (!this.label.equals("")) {
                output.writeString(3, this.label);
            }
            if (Float.floatToIntBits(this.score)
                    != Float.floatToIntBits(0F)) {
                output.writeFloat(4, this.score);
            }
            if (tags != null && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    String element = tags[i];
                    if (element != null) {
                        // Each tag is its own field-5 entry rather than a packed block, which
                        // matches the per-element tag byte counted in computeSerializedSize.
                        output.writeString(5, element);
                    }
                }
            }
            if (!this.summary.equals("")) {
                output.writeString(6, this.summary);
            }
            super.writeTo(output);
        }

        public Info mergeFields(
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
                    case 10: {
                        this.name = input.readString();
                        break;
                    }
                    case 18: {
                        this.path = input.readString();
                        break;
                    }
                    case 26: {
                        this.label = input.readString();
                        break;
                    }
                    // Tag 37 is field 4 with the fixed 32-bit wire type, so the score always
                    // occupies four bytes after its tag.
                    case 37: {
                        this.score = input.readFloat();
                        break;
                    }
                    case 42: {
                        // The count covers this entry and the rest of the unbroken run of tag-42
                        // entries; the input is then rewound so the strings can be read for real.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                        int i = tags == null ? 0 : tags.length;
                        String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(tags, 0, newArray, 0, i);
                        }
                        // The tag between strings is consumed here so the next readString starts
                        // at string data; after the last one the outer loop reads the next tag.
                        // Example: 1 existing tag plus a run of 2 gives 3 slots, slot 0 copied,
                        // slot 1 read with a trailing readTag, slot 2 read without.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = input.readString();
                        tags = newArray;
                        break;
                    }
                    case 50: {
                        // Tag 50 is field 6, the summary; a later copy replaces an earlier one.
                        this.summary = input.readString();
                        break;
                    }
                }
            }
        }
    }
}
