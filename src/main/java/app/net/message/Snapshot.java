/*
 * Snapshot wraps a Header2 (field 1) and a Batch (field 2) and is created from bytes with
 * parseFrom. Batch holds two repeated lists of Item messages, pages at field 1 and extras at field
 * 2, and an int total at field 3. Writing, sizing and parsing follow the same field numbers, and
 * the size computation must match writeTo exactly because it becomes the length prefix of each
 * nested message. On parse, each run of consecutive entries for either list is appended to
 * whatever the list already holds.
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
 * 快照
 */
public final class Snapshot extends MessageNano {

    public Header2 header;
    public Batch batch;

    public Snapshot() {
        clear();
    }

    public Snapshot clear() {
        this.header = null;
        this.batch = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (batch != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, batch);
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
        if (batch != null) {
            output.writeMessage(2, batch);
        }
        super.writeTo(output);
    }

    public Snapshot mergeFields(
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
                    // An existing Batch is merged into, so a second field 2 appends to pages and
                    // extras and overwrites count.
                    if (batch == null) {
                        batch = new Batch();
                    }
                    input.readMessage(batch);
                    break;
                }
            }
        }
    }

    public static Snapshot parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Parses the full array into a fresh Snapshot; bad input throws
        // InvalidProtocolBufferNanoException instead of returning a partial message.
        return MessageNano.mergeFrom(new Snapshot(), data);
    }

    public static final class Batch extends MessageNano {
        // 分页
        public Item[] pages;
        // 扩展对象
        public Item[] extras;
        // 数量总计
        public int count;

        public Batch() {
            clear();
        }

        public Batch clear() {
            // mergeFields replaces these arrays instead of writing into them.
            pages = Item.emptyArray();
            extras = Item.emptyArray();
            count = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // pages and extras are separate repeated fields, so each non-null element is its own
            // tagged, length-prefixed entry; nulls are left out.
            if (pages != null && pages.length > 0) {
                for (int i = 0; i < pages.length; i++) {
                    Item element = pages[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            if (extras != null && extras.length > 0) {
                for (int i = 0; i < extras.length; i++) {
                    Item element = extras[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }
            if (count != 0) {
                // count defaults to 0 and is omitted then; it is sent as a varint, so a negative
                // total costs ten bytes after the tag.
                size += CodedOutputByteBufferNano.computeInt32Size(3, count);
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
            if (pages != null && pages.length > 0) {
                for (int i = 0; i < pages.length; i++) {
                    Item element = pages[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            if (extras != null && extras.length > 0) {
                for (int i = 0; i < extras.length; i++) {
                    Item element = extras[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            if (count != 0) {
                output.writeInt32(3, count);
            }
            super.writeTo(output);
        }

        public Batch mergeFields(
                CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                // Tags 10 and 18 are length-delimited fields 1 and 2, tag 24 is varint field 3,
                // and tag 0 marks the end of the input or of this nested message.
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
                        // Looks ahead over the unbroken run of tag-10 entries starting with this
                        // one, counts them and rewinds, so pages grows once per run; a tag-18
                        // entry in between ends the run, and later pages start a new one.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = pages == null ? 0 : pages.length;
                        Item[] newArray = new Item[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(pages, 0, newArray, 0, i);
                        }
                        // Each element but the last is followed by the repeated tag, read here so
                        // the next readMessage starts at its length prefix. Example: 3 pages held
                        // and a run of 2 gives 5 slots, slots 3 and 4 newly parsed, with only slot
                        // 3 followed by readTag.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Item();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = new Item();
                        input.readMessage(newArray[i]);
                        pages = newArray;
                        break;
                    }
                    case 18: {
                        // Same scheme as pages, applied to extras: when extras is null or empty, i
                        // starts at 0 and nothing is copied.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = extras == null ? 0 : extras.length;
                        Item[] newArray = new Item[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(extras, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Item();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = new Item();
                        input.readMessage(newArray[i]);
                        extras = newArray;
                        break;
                    }
                    case 24: {
                        // Tag 24 is field 3 as a varint; the last count read wins.
                        count = input.readInt32();
                        break;
                    }
                }
            }
        }
    }
}
