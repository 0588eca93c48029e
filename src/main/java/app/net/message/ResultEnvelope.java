/*
 * Defines a protobuf nano message that carries a Header2 as field 1 and, as field 2, a nested
 * message holding a repeated Item list and an int32 count. Fields are written only when present,
 * in field-number order. Sizes are computed under the same conditions, because nested messages go
 * out with their cached size as the length prefix. readFrom merges repeated nested messages and
 * appends repeated items, and parseFrom parses a complete byte array into a new instance.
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

public final class ResultEnvelope extends MessageNano {

    public Header2 header;
    public ItemList body;

    public ResultEnvelope() {
        reset();
    }

    public ResultEnvelope reset() {
        header = null;
        body = null;
        // A value of -1 marks the size as not computed, so it is recalculated on the next query.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (body != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, body);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(final CodedInputByteBufferNano inStream) throws IOException {
        return readFrom(inStream);
    }

    /**
     * Calls MessageNano's static mergeFrom, which parses the whole array into the fresh instance
     * and throws InvalidProtocolBufferNanoException if the bytes are malformed.
     */
    public static ResultEnvelope parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return mergeFrom(new ResultEnvelope(), data);
    }

    @Override
    public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (body != null) {
            // writeMessage writes the body's cached size as its length prefix, so this condition
            // must mirror computeSerializedSize.
            output.writeMessage(2, body);
        }
        super.writeTo(output);
    }

    public ResultEnvelope readFrom(final CodedInputByteBufferNano input) throws IOException {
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
                // Tag 18 is field 2, length-delimited. A repeated body merges into the existing
                // one, so its items accumulate.
                case 18:
                    if (body == null) {
                        body = new ItemList();
                    }
                    input.readMessage(body);
                    break;
            }
        }
    }

    public static final class ItemList extends MessageNano {

        public Item[] items;
        /**
         * Written only when non-zero. It is stored apart from items.length, and nothing here keeps
         * the two equal.
         */
        public int count;

        public ItemList() {
            reset();
        }

        public ItemList reset() {
            // An empty array rather than null, so parsing appends starting from length 0.
            items = Item.emptyArray();
            count = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; ++i) {
                    final Item element = items[i];
                    // computeMessageSize counts the tag byte, the length varint and the item's
                    // size. Null elements are skipped, matching writeTo.
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            if (count != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, count);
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
            if (count != 0) {
                output.writeInt32(2, count);
            }
            super.writeTo(output);
        }

        public ResultEnvelope.ItemList readFrom(final CodedInputByteBufferNano input) throws IOException {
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
                        // Counts the consecutive tag-10 entries from here, including the one just
                        // read, and rewinds, so one larger array holds the old and new items.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        final int i = (items == null) ? 0 : items.length;
                        final Item[] newArray = new Item[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(items, 0, newArray, 0, i);
                        }
                        // Every item but the last is followed by consuming the next tag, known to
                        // be 10. The last item leaves its following tag for the outer readTag.
                        // With 0 existing items and 1 incoming, this loop does not run and only
                        // the final read fills slot 0.
                        for (int i2 = i; i2 < newArray.length - 1; ++i2) {
                            newArray[i2] = new Item();
                            input.readMessage(newArray[i2]);
                            input.readTag();
                        }
                        newArray[newArray.length - 1] = new Item();
                        input.readMessage(newArray[newArray.length - 1]);
                        items = newArray;
                        break;
                    // Tag 16 is field 2 with wire type 0 (varint). A later occurrence overwrites
                    // an earlier count.
                    case 16:
                        count = input.readInt32();
                        break;
                }
            }
        }
    }

}
