/*
 * Decodes and encodes a protobuf nano message holding a Header2 in field 1 and an ItemPage in
 * field 2. ItemPage carries a repeated Item field and three int32 values. parseFrom builds a fresh
 * envelope from a byte array, and parsing descends through mergeFields on each level, with
 * readMessage bounding every nested read by its length prefix. On the write side, null
 * sub-messages, null array elements and zero ints are omitted. Repeated items read in separate
 * runs are appended to the existing array rather than replacing it, so an instance reused without
 * clear keeps growing.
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

/**
 * Message with a header (field 1) and an {@link ItemPage} (field 2).
 */
public final class PageListEnvelope extends MessageNano {

    public Header2 metadata;

    public ItemPage page;

    public PageListEnvelope() {
        clear();
    }

    public PageListEnvelope clear() {
        metadata = null;
        page = null;
        // Resetting the cached size ensures the next size query reflects the cleared fields and
        // not earlier contents.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (metadata != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, metadata);
        }
        if (page != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, page);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        return mergeFields(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (metadata != null) {
            output.writeMessage(1, metadata);
        }
        if (page != null) {
            output.writeMessage(2, page);
        }
        super.writeTo(output);
    }

    /**
     * Reads fields from the stream until the end of the message.
     */
    public PageListEnvelope mergeFields(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tags 10 and 18 are fields 1 and 2 with the length-delimited wire type. 0 means no
            // more input within the current limit.
            switch (tag) {
                case 0:
                    // Done.
                    return this;

                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        // End-group tag; stop here.
                        return this;
                    }
                    break;
                }

                case 10:
                    {
                        // A second field-1 entry merges into the existing metadata object instead
                        // of replacing it.
                        if (metadata == null) {
                            metadata = new Header2();
                        }
                        input.readMessage(metadata);
                        break;
                    }

                case 18:
                    {
                        if (page == null) {
                            page = new ItemPage();
                        }
                        input.readMessage(page);
                        break;
                    }
            }
        }
    }

    /**
     * Starts from a newly constructed envelope, so nothing from an earlier parse carries over.
     * Malformed or truncated bytes surface as InvalidProtocolBufferNanoException.
     */
    public static PageListEnvelope parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PageListEnvelope(), data);
    }

    /**
     * Repeated items (field 1) with three int32 values (fields 2 to 4).
     */
    public static final class ItemPage extends MessageNano {

        /**
         * Starts as the array from Item.emptyArray() and is replaced with a longer copy each time
         * a run of field-1 entries is read. Null elements are allowed and are skipped when sizing
         * and writing.
         */
        public Item[] items;

        public int pageSize;

        public int totalCount;

        public int userId;

        public ItemPage() {
            clear();
        }

        public ItemPage clear() {
            items = Item.emptyArray();
            pageSize = 0;
            totalCount = 0;
            userId = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each non-null item costs its own tag, length prefix and payload. Null entries count
            // nothing here and are likewise left out by writeTo, so the two passes stay in step.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Item element = items[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            // Zero values are skipped here, so zero and absent both decode as 0. Negative int32
            // values take ten varint bytes plus the tag.
            if (pageSize != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, pageSize);
            }
            if (totalCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, totalCount);
            }
            if (userId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, userId);
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            return mergeFields(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Item element = items[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            if (pageSize != 0) {
                output.writeInt32(2, pageSize);
            }
            if (totalCount != 0) {
                output.writeInt32(3, totalCount);
            }
            if (userId != 0) {
                output.writeInt32(4, userId);
            }
            super.writeTo(output);
        }

        /**
         * Reads fields from the stream until the end of the message.
         */
        public ItemPage mergeFields(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // Done.
                        return this;

                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            // End-group tag; stop here.
                            return this;
                        }
                        break;
                    }

                    // Tag 10 is field 1, length-delimited, one Item per occurrence. Tags 16, 24
                    // and 32 below are fields 2, 3 and 4 as varints.
                    case 10:
                        {
                            // Counts how many consecutive field-1 entries start at the current
                            // position, including the one whose tag was just read, and then
                            // rewinds so they can be read for real.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                            int i = items == null ? 0 : items.length;
                            // Grows the array by the run length. With 2 items already held and a
                            // run of 3 entries, the new array has 5 slots, and the old 2 are
                            // copied in first.
                            Item[] newArray = new Item[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(items, 0, newArray, 0, i);
                            }
                            // In the 5-slot example, this loop reads slots 2 and 3. Each is
                            // followed by readTag to consume the next field-1 tag, which is
                            // already known to be 10.
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = new Item();
                                input.readMessage(newArray[i]);
                                input.readTag();
                            }
                            // Last one without readTag.
                            newArray[i] = new Item();
                            // The final element is read without consuming a tag, because the tag
                            // after it belongs to the outer loop's readTag. Slot 4 in the example
                            // is filled here.
                            input.readMessage(newArray[i]);
                            items = newArray;
                            break;
                        }

                    case 16:
                        {
                            // Each of these scalars keeps the last value read if its field appears
                            // more than once.
                            pageSize = input.readInt32();
                            break;
                        }

                    case 24:
                        {
                            totalCount = input.readInt32();
                            break;
                        }

                    case 32:
                        {
                            userId = input.readInt32();
                            break;
                        }
                }
            }
        }
    }

}
