/*
 * Models a cache request as nested protocol buffer messages and converts them to and from the
 * protobuf wire format. The request holds a header message and a payload; the payload holds an
 * optional header (an item plus a code), a repeated list of cache item records and four integers.
 * Each class follows the same cycle: reset restores proto defaults and marks the cached size
 * stale, computeSerializedSize and writeTo emit only fields that differ from their defaults, in
 * field-number order, and readFrom loops over tags until the input ends. While reading, nested
 * messages are created on first sight and merged into when they appear again. parseFrom is the
 * entry point from a byte array.
 */
package app.net.message;

import app.net.common.Header2;
import app.net.common.Item;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CacheRequest2 extends MessageNano {

    /**
     * Body of the request: field 1 is the header, field 2 the repeated items, and fields 3 to 6
     * are plain int32 values.
     */
    public static final class CachePayload extends MessageNano {

        /**
         * One cache record with six fields, numbered 1 to 6 on the wire: three int32 values and
         * three strings.
         */
        public static final class CacheItem extends MessageNano {

            /**
             * Builds a single shared zero-length array on first use, with double-checked locking
             * on the library's lock; the volatile field lets other threads see the published
             * reference. Every CachePayload reset points items at this same instance, which is
             * harmless because an empty array holds nothing that could be changed.
             */
            public static CacheItem[] emptyArray() {
                if (emptyCache == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (emptyCache == null) {
                            emptyCache = new CacheItem[0];
                        }
                    }
                }
                return emptyCache;
            }

            private static volatile CacheItem[] emptyCache;

            public CacheItem() {
                reset();
            }

            public int pageNo;
            public String key;
            public String value;
            public int version;
            public int ttl;
            public String etag;

            /**
             * Strings are set to "" rather than null because computeSerializedSize and writeTo
             * call equals on them. Setting cachedSize to -1 marks the stored length as stale, so
             * the next size query recomputes it.
             */
            public CacheItem reset() {
                pageNo = 0;
                key = "";
                value = "";
                version = 0;
                ttl = 0;
                etag = "";
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                // Starts from the base class's count so that the total stays in step with the
                // bytes that super.writeTo adds at the end of writeTo.
                int size = super.computeSerializedSize();
                // A field equal to its default adds no bytes, so a reader cannot tell a zero
                // pageNo from an absent one. Example: pageNo 5 and key "ab", all else default,
                // gives 2 bytes for field 1 (tag plus one varint byte) and 4 for field 2 (tag,
                // length, two chars), 6 in total.
                if (this.pageNo != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, this.pageNo);
                }
                // key must not be null here or in writeTo, since equals is called on it directly;
                // the same holds for value and etag.
                if (!this.key.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.key);
                }
                if (!this.value.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(3, this.value);
                }
                if (this.version != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(4, this.version);
                }
                if (this.ttl != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(5, this.ttl);
                }
                if (!this.etag.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(6, this.etag);
                }
                return size;
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // The conditions and order must match computeSerializedSize exactly, because an
                // enclosing message writes this one's length prefix from that computed size.
                if (this.pageNo != 0) {
                    output.writeInt32(1, this.pageNo);
                }
                if (!this.key.equals("")) {
                    output.writeString(2, this.key);
                }
                if (!this.value.equals("")) {
                    output.writeString(3, this.value);
                }
                if (this.version != 0) {
                    output.writeInt32(4, this.version);
                }
                if (this.ttl != 0) {
                    output.writeInt32(5, this.ttl);
                }
                if (!this.etag.equals("")) {
                    output.writeString(6, this.etag);
                }
                super.writeTo(output);
            }

            /**
             * A tag is the field number shifted left three bits plus the wire type: 8, 32 and 40
             * are varints for fields 1, 4 and 5, while 18, 26 and 50 are length-delimited strings
             * for fields 2, 3 and 6. readTag returns 0 at the end of input. Fields are overwritten
             * but never cleared, so reading into a used instance keeps any values the input omits.
             */
            public CacheItem readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            // Skips the unrecognised field's value; a false return means an
                            // end-group tag, which also ends this message.
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 8: {
                            pageNo = input.readInt32();
                            break;
                        }
                        case 18: {
                            key = input.readString();
                            break;
                        }
                        case 26: {
                            value = input.readString();
                            break;
                        }
                        case 32: {
                            version = input.readInt32();
                            break;
                        }
                        case 40: {
                            ttl = input.readInt32();
                            break;
                        }
                        case 50: {
                            etag = input.readString();
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Header of the payload: field 1 is a nested Item message and field 2 an int32 code.
         */
        public static final class CacheHeader extends MessageNano {

            public CacheHeader() {
                reset();
            }

            public Item info;
            public int code;

            public CacheHeader reset() {
                info = null;
                code = 0;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // A null info means the field is absent, and it produces no bytes.
                if (this.info != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, this.info);
                }
                if (this.code != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(2, this.code);
                }
                return size;
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.info != null) {
                    output.writeMessage(1, this.info);
                }
                if (this.code != 0) {
                    output.writeInt32(2, this.code);
                }
                super.writeTo(output);
            }

            public CacheHeader readFrom(CodedInputByteBufferNano input) throws IOException {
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
                            // A repeated field 1 merges into the existing Item instead of
                            // replacing it, as protobuf merging does for singular message fields.
                            if (this.info == null) {
                                this.info = new Item();
                            }
                            input.readMessage(this.info);
                            break;
                        }
                        case 16: {
                            this.code = input.readInt32();
                            break;
                        }
                    }
                }
            }
        }

        public CachePayload() {
            reset();
        }

        public CacheHeader header;
        /**
         * After reset this is the shared empty array, not null; the writers still check for null
         * in case a caller assigns it.
         */
        public CacheItem[] items;
        public int start;
        public int size;
        public int total;
        public int userId;

        public CachePayload reset() {
            header = null;
            items = CacheItem.emptyArray();
            start = 0;
            size = 0;
            total = 0;
            userId = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // This local variable hides the field of the same name, which is why the field is read
            // through this.size further down.
            int size = super.computeSerializedSize();
            if (this.header != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
            }
            // Each non-null element becomes its own field 2 entry. Null elements are skipped, so
            // the number of entries on the wire can be smaller than the array length.
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    CacheItem element = this.items[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }
            if (this.start != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.start);
            }
            if (this.size != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.size);
            }
            if (this.total != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.total);
            }
            if (this.userId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.userId);
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.header != null) {
                output.writeMessage(1, this.header);
            }
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    CacheItem element = this.items[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            if (this.start != 0) {
                output.writeInt32(3, this.start);
            }
            if (this.size != 0) {
                output.writeInt32(4, this.size);
            }
            if (this.total != 0) {
                output.writeInt32(5, this.total);
            }
            if (this.userId != 0) {
                output.writeInt32(6, this.userId);
            }
            super.writeTo(output);
        }

        /**
         * Repeated item fields are appended to any items already present, while scalar fields are
         * overwritten by the last value seen.
         */
        public CachePayload readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                CacheItem[] newItems;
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
                        if (this.header == null) {
                            this.header = new CacheHeader();
                        }
                        input.readMessage(this.header);
                        break;
                    }
                    case 18: {
                        // Counts how many consecutive tag-18 fields start at the current position,
                        // then rewinds, so the count is at least 1. Example: with 2 items already
                        // held and 3 consecutive item fields in the input, a 5-slot array is
                        // built, the first 2 are copied and 3 are read.
                        int repeatedFieldArrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.items == null ? 0 : this.items.length;
                        newItems = new CacheItem[i + repeatedFieldArrayLength];
                        if (i != 0) {
                            System.arraycopy(this.items, 0, newItems, 0, i);
                        }
                        // every element but the last is followed by the repeated tag, which is skipped here
                        for (; i < newItems.length - 1; i++) {
                            newItems[i] = new CacheItem();
                            input.readMessage(newItems[i]);
                            input.readTag();
                        }
                        // The last element is read without consuming the tag that follows, so the
                        // outer loop's readTag sees the next field.
                        newItems[i] = new CacheItem();
                        input.readMessage(newItems[i]);
                        // items is replaced only after every read has succeeded, so if readMessage
                        // throws partway the old array remains in place.
                        this.items = newItems;
                        break;
                    }
                    case 24: {
                        this.start = input.readInt32();
                        break;
                    }
                    case 32: {
                        this.size = input.readInt32();
                        break;
                    }
                    case 40: {
                        this.total = input.readInt32();
                        break;
                    }
                    case 48: {
                        this.userId = input.readInt32();
                        break;
                    }
                }
            }
        }
    }

    public CacheRequest2() {
        reset();
    }

    /**
     * A null here means the field is absent; readFrom creates each message on first sight.
     */
    public Header2 entry;
    public CachePayload payload;

    public CacheRequest2 reset() {
        entry = null;
        payload = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.entry != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.entry);
        }
        if (this.payload != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.payload);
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
        if (this.payload != null) {
            output.writeMessage(2, this.payload);
        }
        super.writeTo(output);
    }

    /**
     * Tag 10 is field 1 (entry) and tag 18 is field 2 (payload), both length-delimited. A repeated
     * occurrence merges into the instance already held.
     */
    public CacheRequest2 readFrom(CodedInputByteBufferNano input) throws IOException {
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
                    if (this.payload == null) {
                        this.payload = new CachePayload();
                    }
                    input.readMessage(this.payload);
                    break;
                }
            }
        }
    }

    /**
     * Reads the whole array into a new message; MessageNano.mergeFrom throws
     * InvalidProtocolBufferNanoException when the bytes are malformed.
     */
    public static CacheRequest2 parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new CacheRequest2(), input);
    }
}
