/*
 * Defines a protobuf-nano message holding an optional Header2 (field 1) and an optional nested
 * PageItemList (field 2), which carries a repeated list of Item messages in its own field 1. Both
 * types skip absent values the same way in computeSerializedSize and writeTo, so their byte counts
 * agree, and readFrom consumes tags until end of input. parseFrom decodes a byte array through
 * mergeFrom into readFrom.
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

public final class PageList extends MessageNano {
    public Header2 summary;
    public PageItemList items;

    public PageList() {
        clear();
    }

    public PageList clear() {
        summary = null;
        items = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (summary != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, summary);
        }
        if (items != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, items);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (summary != null) {
            output.writeMessage(1, summary);
        }
        if (items != null) {
            output.writeMessage(2, items);
        }
        super.writeTo(output);
    }

    public PageList readFrom(CodedInputByteBufferNano input) throws IOException {
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
            switch (tag) {
                case 10:
                    if (summary == null) {
                        summary = new Header2();
                    }
                    input.readMessage(summary);
                    break;
                case 18:
                    // Reusing an existing items object means a second field-2 occurrence appends
                    // its entries to the list already read rather than replacing it.
                    if (items == null) {
                        items = new PageItemList();
                    }
                    input.readMessage(items);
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

    public static PageList parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PageList(), data);
    }

    public static final class PageItemList extends MessageNano {
        public Item[] entries;

        public PageItemList() {
            clear();
        }

        /**
         * Starts from Item.emptyArray() rather than null; the null checks below still guard
         * against callers assigning null to entries.
         */
        public PageItemList clear() {
            entries = Item.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Null slots in entries are skipped here and in writeTo alike, so the computed size
            // matches what is written.
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Item entry = entries[i];
                    if (entry != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, entry);
                    }
                }
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    Item entry = entries[i];
                    if (entry != null) {
                        output.writeMessage(1, entry);
                    }
                }
            }
            super.writeTo(output);
        }

        public PageItemList readFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                if (tag != 10) {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    // getRepeatedFieldArrayLength counts how many consecutive field-1 tags follow,
                    // starting with the one just read, and leaves the input position where it was;
                    // the array grows by that count and old entries are copied over.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int current = entries == null ? 0 : entries.length;
                    Item[] next = new Item[current + arrayLength];
                    if (current != 0) {
                        System.arraycopy(entries, 0, next, 0, current);
                    }
                    // Every element but the last is read and then readTag consumes the next tag
                    // 10, known to be present from the count; the last element is read without
                    // consuming a tag so the outer loop's readTag picks up whatever follows.
                    // Example: with 2 existing entries and 3 new ones, next has length 5, slots 2
                    // and 3 are read here and slot 4 below.
                    for (int i = current; i < next.length - 1; i++) {
                        next[i] = new Item();
                        input.readMessage(next[i]);
                        input.readTag();
                    }
                    next[next.length - 1] = new Item();
                    input.readMessage(next[next.length - 1]);
                    entries = next;
                }
            }
            return this;
        }
    }
}
