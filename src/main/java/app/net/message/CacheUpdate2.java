/*
 * Models a cache update as a protobuf message: a header message plus a batch that holds a repeated
 * list of Item messages and a separate count. The classes share the usual cycle: reset sets
 * defaults and marks the cached size stale, computeSerializedSize and writeTo emit only set fields
 * in field-number order, readFrom loops over tags until the input ends, and parseFrom decodes a
 * byte array.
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

public final class CacheUpdate2 extends MessageNano {

    /**
     * Field 1 holds the repeated Item entries and field 2 the count. The count is stored and
     * written exactly as assigned and is never derived from the length of entries.
     */
    public static final class CacheBatch extends MessageNano {

        public CacheBatch() {
            reset();
        }

        public Item[] entries;
        public int count;

        public CacheBatch reset() {
            // entries starts out as the array returned by Item.emptyArray, not null, so readers of
            // a fresh batch see zero entries.
            entries = Item.emptyArray();
            count = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each non-null entry is written as a separate field 1 message; null slots add no
            // bytes.
            if (this.entries != null && this.entries.length > 0) {
                for (int i = 0; i < this.entries.length; i++) {
                    Item element = this.entries[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            if (this.count != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.count);
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // The order and conditions must stay identical to computeSerializedSize, which an
            // enclosing message uses for this batch's length prefix.
            if (this.entries != null && this.entries.length > 0) {
                for (int i = 0; i < this.entries.length; i++) {
                    Item element = this.entries[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            if (this.count != 0) {
                output.writeInt32(2, this.count);
            }
            super.writeTo(output);
        }

        /**
         * Here tag 10 is field 1 (length-delimited entries) and tag 16 is field 2 (the count as a
         * varint). Entries accumulate across reads, while the count is overwritten.
         */
        public CacheBatch readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                Item[] newEntries;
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
                        // Counts the run of consecutive tag-10 fields and rewinds. Example: with 1
                        // entry held and 4 in the input, a 5-slot array is built, 1 is copied and
                        // 4 are read.
                        int repeatedFieldArrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.entries == null ? 0 : this.entries.length;
                        newEntries = new Item[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(this.entries, 0, newEntries, 0, i);
                        }
                        // every element but the last is followed by the repeated tag, which is skipped here
                        for (; i < newEntries.length - 1; i++) {
                            newEntries[i] = new Item();
                            input.readMessage(newEntries[i]);
                            input.readTag();
                        }
                        // The final entry is read without the trailing readTag, leaving the next
                        // tag for the outer loop.
                        newEntries[i] = new Item();
                        input.readMessage(newEntries[i]);
                        // The array is swapped in only after all entries have been read, so a
                        // failed read leaves the previous entries in place.
                        this.entries = newEntries;
                        break;
                    }
                    case 16: {
                        this.count = input.readInt32();
                        break;
                    }
                }
            }
        }
    }

    public CacheUpdate2() {
        reset();
    }

    /**
     * Both fields start as null, meaning absent; readFrom creates them when their tags first
     * appear.
     */
    public Header2 entry;
    public CacheBatch batch;

    public CacheUpdate2 reset() {
        entry = null;
        batch = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.entry != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.entry);
        }
        if (this.batch != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.batch);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.entry != null) {
            output.writeMessage(1, this.entry);
        }
        if (this.batch != null) {
            output.writeMessage(2, this.batch);
        }
        super.writeTo(output);
    }

    /**
     * Tag 10 fills entry and tag 18 fills batch, each merged into an existing instance if one is
     * already present. Tag 0 or an end-group tag ends the read.
     */
    public CacheUpdate2 readFrom(CodedInputByteBufferNano input) throws IOException {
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
                    if (this.entry == null) {
                        this.entry = new Header2();
                    }
                    input.readMessage(this.entry);
                    break;
                }
                case 18: {
                    if (this.batch == null) {
                        this.batch = new CacheBatch();
                    }
                    input.readMessage(this.batch);
                    break;
                }
            }
        }
    }

    /**
     * Decodes a whole byte array into a new message and throws InvalidProtocolBufferNanoException
     * on malformed input.
     */
    public static CacheUpdate2 parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new CacheUpdate2(), data);
    }
}
