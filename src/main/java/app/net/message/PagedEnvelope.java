/*
 * Defines a protobuf nano message that carries a Header2 as field 1 and a nested message as field
 * 2. The nested message holds a repeated Item list plus four int32 values named offset, limit,
 * pageIndex and total. Sizes are computed under the same conditions writeTo uses, since nested
 * messages are written with their cached size as the length prefix. Parsing dispatches on wire
 * tags, skips unknown fields, merges repeated nested messages into existing instances and appends
 * repeated items. parseFrom parses a full byte array into a fresh instance.
 */
package app.net.message;

import app.net.common.Header2;
import app.net.common.Item;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PagedEnvelope extends MessageNano {

    public Header2 header;
    public PagedItems paging;

    public PagedEnvelope() {
        reset();
    }

    public PagedEnvelope reset() {
        header = null;
        paging = null;
        // A value of -1 forces the next size query to recompute rather than reuse a size from
        // before the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (paging != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, paging);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(final CodedInputByteBufferNano inStream) throws IOException {
        return readFrom(inStream);
    }

    /**
     * Resolves to MessageNano's static mergeFrom, which parses the whole array into the fresh
     * instance and throws InvalidProtocolBufferNanoException on malformed input.
     */
    public static PagedEnvelope parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return mergeFrom(new PagedEnvelope(), data);
    }

    @Override
    public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (paging != null) {
            output.writeMessage(2, paging);
        }
        super.writeTo(output);
    }

    public PagedEnvelope readFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                case 10:
                    if (header == null) {
                        header = new Header2();
                    }
                    input.readMessage(header);
                    break;
                // Tag 18 is field 2, length-delimited. A second occurrence merges into the
                // existing paging message, so its items are appended to those already read.
                case 18:
                    if (paging == null) {
                        paging = new PagedItems();
                    }
                    input.readMessage(paging);
                    break;
            }
        }
    }

    public static final class PagedItems extends MessageNano {

        public Item[] items;
        public int offset;
        public int limit;
        public int pageIndex;
        public int total;

        public PagedItems() {
            reset();
        }

        public PagedItems reset() {
            // Starts from an empty array rather than null, so parsing appends from length 0.
            items = Item.emptyArray();
            offset = 0;
            limit = 0;
            pageIndex = 0;
            total = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; ++i) {
                    final Item element = items[i];
                    if (element != null) {
                        // computeMessageSize counts the tag byte, the length varint and the item's
                        // own serialized size. Null elements are skipped, as in writeTo.
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            // Fields equal to 0 are omitted, so a parsed 0 and an absent field look the same. A
            // negative int32 is sign-extended and costs a 10-byte varint plus the tag.
            if (offset != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, offset);
            }
            if (limit != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, limit);
            }
            if (pageIndex != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, pageIndex);
            }
            if (total != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, total);
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(final CodedInputByteBufferNano inStream) throws IOException {
            return this.readFrom(inStream);
        }

        @Override
        public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; ++i) {
                    final Item element = items[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            // Written in field-number order after the items, under the same non-zero conditions as
            // computeSerializedSize.
            if (offset != 0) {
                output.writeInt32(2, offset);
            }
            if (limit != 0) {
                output.writeInt32(3, limit);
            }
            if (pageIndex != 0) {
                output.writeInt32(4, pageIndex);
            }
            if (total != 0) {
                output.writeInt32(5, total);
            }
            super.writeTo(output);
        }

        public PagedItems readFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        // Counts the consecutive tag-10 items ahead, including the current one,
                        // and rewinds the stream, so the array is grown once per run of items.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        final int i = (items == null) ? 0 : items.length;
                        final Item[] newArray = new Item[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(items, 0, newArray, 0, i);
                        }
                        // Each Item is parsed from its length-delimited bytes, and then the next
                        // tag, known to be 10, is consumed. The final item leaves the following
                        // tag for the outer loop. With 1 existing item and 2 incoming, slot 1 is
                        // read in this loop and slot 2 after it.
                        for (int i2 = i; i2 < newArray.length - 1; ++i2) {
                            newArray[i2] = new Item();
                            input.readMessage(newArray[i2]);
                            input.readTag();
                        }
                        newArray[newArray.length - 1] = new Item();
                        input.readMessage(newArray[newArray.length - 1]);
                        items = newArray;
                        break;
                    // Tags 16, 24, 32 and 40 are fields 2 to 5 with wire type 0 (varint). A later
                    // occurrence overwrites an earlier one.
                    case 16:
                        offset = input.readInt32();
                        break;
                    case 24:
                        limit = input.readInt32();
                        break;
                    case 32:
                        pageIndex = input.readInt32();
                        break;
                    case 40:
                        total = input.readInt32();
                        break;
                }
            }
        }
    }

}
