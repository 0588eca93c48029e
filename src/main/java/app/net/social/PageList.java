/*
 * Carries an optional Header2 and an optional Entries body, which holds a repeated list of Item
 * messages, in the same two-field layout as the other page messages in this package. Encoding
 * writes the header and then the body, and Entries writes one field-1 record for each non-null
 * Item. Decoding runs readFrom at each level. Repeated Item records are appended to whatever
 * entries already holds, so merging twice concatenates the lists rather than replacing them.
 */
package app.net.social;

import app.net.common.Header2;
import app.net.common.Item;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PageList extends MessageNano {

    public Header2 header;
    public Entries body;

    public PageList() {
        clear();
    }

    public PageList clear() {
        header = null;
        body = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        return this.body == null ? size : size + CodedOutputByteBufferNano.computeMessageSize(2, this.body);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.body != null) output.writeMessage(2, this.body);
        super.writeTo(output);
    }

    public PageList readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1, length-delimited. The header is created only when absent, so
                // repeated records merge into one Header2.
                case 10:
                    if (this.header == null) this.header = new Header2();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.body == null) this.body = new Entries();
                    input.readMessage(this.body);
                    break;
                // Unrecognised fields are skipped and discarded. An end-group tag makes
                // parseUnknownField return false and ends this message.
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    public static PageList parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PageList(), data);
    }

    public static final class Entries extends MessageNano {

        public Item[] entries;

        public Entries() {
            clear();
        }

        public Entries clear() {
            // Starts from Item.emptyArray() rather than null, though the size and write code also
            // accept a null array.
            entries = Item.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Null elements are skipped here and in writeTo alike, so the computed size matches
            // the written bytes. Each element costs its own tag and length prefix.
            if (this.entries != null && this.entries.length > 0) {
                for (int i = 0; i < this.entries.length; i += 1) {
                    Item element = this.entries[i];
                    if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(1, element);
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
            if (this.entries != null && this.entries.length > 0) {
                for (int i = 0; i < this.entries.length; i += 1) {
                    Item element = this.entries[i];
                    if (element != null) output.writeMessage(1, element);
                }
            }
            super.writeTo(output);
        }

        public Entries readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int t = input.readTag();
                // index restarts at 0 for every tag and matters only in the field-1 branch.
                int index = 0;
                switch (t) {
                    case 0:
                        return this;
                    case 10:
                        // Counts how many consecutive tag-10 records start at this point,
                        // including the one whose tag was just read, and then rewinds. arrayLength
                        // is therefore at least 1.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        if (this.entries != null) index = this.entries.length;
                        // The array grows by that count and keeps the old elements first. For
                        // example, 2 existing entries plus 3 incoming records give a length-5
                        // array, and slots 2 to 4 are filled from input.
                        Item[] newEntries = new Item[(index + arrayLength)];
                        if (index != 0) System.arraycopy(this.entries, 0, newEntries, 0, index);
                        // Every element except the last is followed by another tag 10, which
                        // readTag consumes here. The tag after the last element is left for the
                        // outer loop to read and dispatch.
                        while (index < newEntries.length - 1) {
                            newEntries[index] = new Item();
                            input.readMessage(newEntries[index]);
                            input.readTag();
                            index += 1;
                        }
                        newEntries[index] = new Item();
                        input.readMessage(newEntries[index]);
                        // The field is replaced only after all records are read, so an IOException
                        // partway through leaves the old array in place.
                        entries = newEntries;
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, t)) break;
                        return this;
                }
            }
        }
    }
}
