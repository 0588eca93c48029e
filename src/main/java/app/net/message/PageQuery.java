/*
 * Defines a protobuf-nano message with an optional Header (field 1) and an optional nested
 * PageRange (field 2) holding four int32 values named page, offset, limit and total. Writing and
 * sizing visit fields in ascending field number and skip null or zero values the same way, keeping
 * the cached size consistent with the bytes produced. Parsing loops over tags until readTag
 * returns 0, merging repeated submessages into existing objects and letting the last occurrence of
 * each int32 win.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PageQuery extends MessageNano {
    public Header header;
    public PageRange range;

    public PageQuery() {
        clear();
    }

    public PageQuery clear() {
        header = null;
        range = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (range != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, range);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (range != null) {
            output.writeMessage(2, range);
        }
        super.writeTo(output);
    }

    public PageQuery readFrom(CodedInputByteBufferNano input) throws IOException {
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
            switch (tag) {
                case 10:
                    if (header == null) {
                        header = new Header();
                    }
                    input.readMessage(header);
                    break;
                case 18:
                    // An already present range is reused, so a later field-2 occurrence only
                    // overwrites the int32s it actually contains and keeps the others.
                    if (range == null) {
                        range = new PageRange();
                    }
                    input.readMessage(range);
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

    public static final class PageRange extends MessageNano {
        public int page;
        public int offset;
        public int limit;
        public int total;

        public PageRange() {
            clear();
        }

        /**
         * All four values reset to 0, the default that writeTo omits, so a cleared PageRange
         * serialises to zero bytes of its own.
         */
        public PageRange clear() {
            page = 0;
            offset = 0;
            limit = 0;
            total = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each int32 is counted only when non-zero, matching writeTo; a negative value takes
            // ten bytes because int32 is sign-extended to 64 bits as a varint.
            if (page != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, page);
            }
            if (offset != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, offset);
            }
            if (limit != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, limit);
            }
            if (total != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, total);
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (page != 0) {
                output.writeInt32(1, page);
            }
            if (offset != 0) {
                output.writeInt32(2, offset);
            }
            if (limit != 0) {
                output.writeInt32(3, limit);
            }
            if (total != 0) {
                output.writeInt32(4, total);
            }
            super.writeTo(output);
        }

        public PageRange readFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                // Tags are the field number shifted left by 3 with varint wire type 0, so 8, 16,
                // 24 and 32 are fields 1 to 4; a field seen twice keeps its last value.
                switch (tag) {
                    case 8:
                        page = input.readInt32();
                        break;
                    case 16:
                        offset = input.readInt32();
                        break;
                    case 24:
                        limit = input.readInt32();
                        break;
                    case 32:
                        total = input.readInt32();
                        break;
                    default:
                        // Unknown tags, including known field numbers with an unexpected wire
                        // type, are skipped; false means an end-group tag and ends parsing.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
            return this;
        }
    }
}
