/*
 * Defines a protobuf-nano message with an optional Header (field 1) and an optional nested
 * PageCount (field 2) wrapping a single int32. computeSerializedSize and writeTo skip the same
 * null submessages and zero value, so the size cached by the base class matches the bytes written.
 * readFrom stops at end of input or an end-group tag and merges repeated field-2 occurrences into
 * the existing PageCount.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PageResult extends MessageNano {
    public Header info;
    public PageCount count;

    public PageResult() {
        clear();
    }

    /**
     * Both submessages go back to null and cachedSize to -1, which marks the size as not yet
     * computed.
     */
    public PageResult clear() {
        info = null;
        count = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (info != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, info);
        }
        if (count != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, count);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (info != null) {
            output.writeMessage(1, info);
        }
        if (count != null) {
            output.writeMessage(2, count);
        }
        super.writeTo(output);
    }

    public PageResult readFrom(CodedInputByteBufferNano input) throws IOException {
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
            switch (tag) {
                case 10:
                    // Tag 10 is field 1, length-delimited; an existing info object is reused so
                    // repeated occurrences merge into one Header.
                    if (info == null) {
                        info = new Header();
                    }
                    input.readMessage(info);
                    break;
                case 18:
                    if (count == null) {
                        count = new PageCount();
                    }
                    input.readMessage(count);
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
        return this;
    }

    public static final class PageCount extends MessageNano {
        public int value;

        public PageCount() {
            clear();
        }

        public PageCount clear() {
            value = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // A zero count is the default and is omitted, so a PageCount with value 0 still takes
            // two bytes inside PageResult (tag and zero length) but none of its own.
            if (value != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, value);
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (value != 0) {
                output.writeInt32(1, value);
            }
            super.writeTo(output);
        }

        public PageCount readFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                // Only tag 8 (field 1, varint) is read and the last one seen wins; any other tag
                // is skipped or, on an end-group tag, ends parsing.
                if (tag != 8) {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    value = input.readInt32();
                }
            }
            return this;
        }
    }
}
