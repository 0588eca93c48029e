/*
 * Defines a protobuf-nano message with an optional Header (field 1) and an optional nested
 * PageSize (field 2) that wraps a single int32. Sizing and writing skip null submessages and a
 * zero value identically, so an all-default PageSize encodes as its tag plus a zero length.
 * readFrom merges repeated submessage occurrences into the existing objects and stops at end of
 * input or an end-group tag.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PageMeta extends MessageNano {
    public Header info;
    public PageSize size;

    public PageMeta() {
        clear();
    }

    public PageMeta clear() {
        info = null;
        size = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (info != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, info);
        }
        // this.size is the field; the plain size is the local running total that shadows it.
        if (this.size != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.size);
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
        if (size != null) {
            output.writeMessage(2, size);
        }
        super.writeTo(output);
    }

    public PageMeta readFrom(CodedInputByteBufferNano input) throws IOException {
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
            switch (tag) {
                case 10:
                    if (info == null) {
                        info = new Header();
                    }
                    input.readMessage(info);
                    break;
                case 18:
                    // A repeated field 2 merges into the existing PageSize, so a later value
                    // overwrites an earlier one while the object is kept.
                    if (size == null) {
                        size = new PageSize();
                    }
                    input.readMessage(size);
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

    public static final class PageSize extends MessageNano {
        public int value;

        public PageSize() {
            clear();
        }

        public PageSize clear() {
            value = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Zero is treated as the default and not written, so a decoded value of 0 cannot be
            // told apart from an absent field.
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

        public PageSize readFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                // Tag 8 is field 1 with varint wire type (1 << 3 | 0); any other tag is skipped,
                // and a false return from parseUnknownField, meaning an end-group tag, stops
                // parsing.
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
