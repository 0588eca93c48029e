/*
 * Envelope2 is a protobuf-nano message with an optional Header2 at field 1 and an optional Payload
 * at field 2. Payload nests Item, Extra, Limits and Range messages and adds int fields 3 and 6 to
 * 9. Each class decodes in readFrom by looping over tags until the input ends. Each class encodes
 * in writeTo and sizes itself in computeSerializedSize; both go in field-number order and skip
 * null messages and zero scalars. parseFrom decodes a whole byte array, and mergeFrom delegates to
 * readFrom so a parent's readMessage can fill nested messages. Unknown fields are skipped and not
 * stored, so decoding and then encoding drops them.
 */
package app.net.message;

import app.net.common.Header2;
import app.net.common.Extra;
import app.net.common.Item;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Envelope2 extends MessageNano {

    /**
     * Null means absent; writeTo and computeSerializedSize leave the field out in that case.
     */
    public Header2 header;
    public Payload payload;

    /**
     * Reads until readTag returns 0, which happens at the end of the buffer or at the length limit
     * a parent's readMessage set. Fields are not cleared first, so calling this on a used object
     * merges the new input into it.
     */
    public Envelope2 readFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            // A tag is (field number << 3) | wire type, so 10 is field 1 and 18 is field 2, both
            // with wire type 2 (length-delimited).
            int tag = input.readTag();
            switch(tag) {
                case 0:
                    return this;
                default:
                    // parseUnknownField skips the field's bytes and returns false only for an
                    // end-group tag, which ends this message; skipped data is not kept anywhere.
                    if(!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                case 10:
                    // Reusing an existing header makes a second occurrence of field 1 merge into
                    // the first instead of replacing it.
                    if(this.header == null) {
                        this.header = new Header2();
                    }

                    // readMessage reads the length prefix, limits the input to that many bytes and
                    // calls header.mergeFrom, so the nested loop sees tag 0 at the limit.
                    input.readMessage(this.header);
                    break;
                case 18:
                    if(this.payload == null) {
                        this.payload = new Payload();
                    }

                    input.readMessage(this.payload);
                    break;
            }
        }
    }

    public Envelope2() {
        this.clear();
    }

    public Envelope2 clear() {
        this.header = null;
        this.payload = null;
        // -1 marks the size as not yet computed, so getCachedSize recomputes it instead of using a
        // size from before the clear.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // writeMessage writes the tag, then the nested message's cached size as the length, then
        // its bytes, so computeSerializedSize must have run first, as MessageNano.toByteArray
        // does.
        if(this.header != null) {
            output.writeMessage(1, this.header);
        }

        if(this.payload != null) {
            output.writeMessage(2, this.payload);
        }

        // The base MessageNano writes nothing more, because unknown fields are not stored.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if(this.header != null) {
            // Each present message adds one tag byte, a length varint and its body; a header with
            // a 3-byte body adds 1 + 1 + 3 = 5 bytes.
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        }

        if(this.payload != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.payload);
        }

        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return this.readFrom(input);
    }

    public static Envelope2 parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // The new Envelope2 starts cleared, so only the bytes in data set fields; malformed or
        // truncated input throws InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new Envelope2(), data);
    }

    /**
     * Payload has nine optional fields: messages at 1, 2, 4 and 5 and varint ints at 3 and 6 to 9.
     * A zero scalar is never written, so after parsing, 0 means either zero or absent.
     */
    public static final class Payload extends MessageNano {

        public Item meta;
        public Extra extra;
        /**
         * Field 3, tag 24 (3 << 3 | 0, a varint).
         */
        public int count;
        public Payload.Limits limits;
        public Payload.Range range;
        /**
         * Field 6, tag 48, written as an int64 varint.
         */
        public long total;
        public int width;
        public int height;
        public int depth;

        /**
         * Tags 34 and 42 are fields 4 and 5 as length-delimited messages. Tags 24, 48, 56, 64 and
         * 72 are the varint fields 3 and 6 to 9. A repeated scalar tag overwrites the earlier
         * value, so the last occurrence wins.
         */
        public Payload readFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    case 10:
                        if(this.meta == null) {
                            this.meta = new Item();
                        }

                        input.readMessage(this.meta);
                        break;
                    case 18:
                        if(this.extra == null) {
                            this.extra = new Extra();
                        }

                        input.readMessage(this.extra);
                        break;
                    case 24:
                        this.count = input.readInt32();
                        break;
                    case 34:
                        if(this.limits == null) {
                            this.limits = new Payload.Limits();
                        }

                        input.readMessage(this.limits);
                        break;
                    case 42:
                        if(this.range == null) {
                            this.range = new Payload.Range();
                        }

                        input.readMessage(this.range);
                        break;
                    case 48:
                        this.total = input.readInt64();
                        break;
                    case 56:
                        this.width = input.readInt32();
                        break;
                    case 64:
                        this.height = input.readInt32();
                        break;
                    // This last case has no break, but the switch ends here, so control returns to
                    // the loop as in the other cases.
                    case 72:
                        this.depth = input.readInt32();
                }
            }
        }

        public Payload() {
            this.clear();
        }

        public Payload clear() {
            this.meta = null;
            this.extra = null;
            // Zero defaults matter because writeTo treats 0 as absent.
            this.count = 0;
            this.limits = null;
            this.range = null;
            this.total = 0L;
            this.width = 0;
            this.height = 0;
            this.depth = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(this.meta != null) {
                output.writeMessage(1, this.meta);
            }

            if(this.extra != null) {
                output.writeMessage(2, this.extra);
            }

            // count = 0 writes nothing and parses back as 0, so a reader cannot tell it from an
            // unset count.
            if(this.count != 0) {
                output.writeInt32(3, this.count);
            }

            if(this.limits != null) {
                output.writeMessage(4, this.limits);
            }

            if(this.range != null) {
                output.writeMessage(5, this.range);
            }

            // A total of 300 takes one tag byte plus a two-byte varint, 3 bytes in all.
            if(this.total != 0L) {
                output.writeInt64(6, this.total);
            }

            if(this.width != 0) {
                output.writeInt32(7, this.width);
            }

            if(this.height != 0) {
                output.writeInt32(8, this.height);
            }

            if(this.depth != 0) {
                output.writeInt32(9, this.depth);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Every condition here must match writeTo; otherwise the cached size a parent uses as
            // this message's length prefix would not match the bytes written.
            int size = super.computeSerializedSize();
            if(this.meta != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.meta);
            }

            if(this.extra != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.extra);
            }

            if(this.count != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.count);
            }

            if(this.limits != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.limits);
            }

            if(this.range != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.range);
            }

            if(this.total != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, this.total);
            }

            if(this.width != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, this.width);
            }

            if(this.height != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, this.height);
            }

            if(this.depth != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, this.depth);
            }

            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return this.readFrom(input);
        }

        /**
         * Range holds three int32 values at fields 1 to 3 (tags 8, 16 and 24, all varints); a zero
         * value is not written.
         */
        public static final class Range extends MessageNano {

            public int min;
            public int max;
            public int step;

            /**
             * Scalar tags overwrite, so the last value in the input wins; any other tag is
             * skipped, and the loop stops at tag 0 or an end-group tag.
             */
            public Range readFrom(CodedInputByteBufferNano input) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        case 8:
                            this.min = input.readInt32();
                            break;
                        case 16:
                            this.max = input.readInt32();
                            break;
                        case 24:
                            this.step = input.readInt32();
                            break;
                        default:
                            if(!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                    }
                }
            }

            public Range() {
                this.clear();
            }

            public Payload.Range clear() {
                this.min = 0;
                this.max = 0;
                this.step = 0;
                this.cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if(this.min != 0) {
                    output.writeInt32(1, this.min);
                }

                if(this.max != 0) {
                    output.writeInt32(2, this.max);
                }

                if(this.step != 0) {
                    output.writeInt32(3, this.step);
                }

                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // For min = 1, max = 10 and step = 0, the size is 2 + 2 = 4 bytes: one tag byte
                // and one value byte each, with step left out.
                if(this.min != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, this.min);
                }

                if(this.max != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(2, this.max);
                }

                if(this.step != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(3, this.step);
                }

                return size;
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return this.readFrom(input);
            }
        }

        /**
         * Limits has the same layout as Range: three int32 values at fields 1 to 3, tags 8, 16 and
         * 24, with zero values not written.
         */
        public static final class Limits extends MessageNano {

            public int first;
            public int second;
            public int third;

            /**
             * The last value of each tag wins; unknown tags are skipped, and reading stops at tag
             * 0 or an end-group tag.
             */
            public Limits readFrom(CodedInputByteBufferNano input) throws IOException {
                while(true) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            return this;
                        case 8:
                            this.first = input.readInt32();
                            break;
                        case 16:
                            this.second = input.readInt32();
                            break;
                        case 24:
                            this.third = input.readInt32();
                            break;
                        default:
                            if(!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                    }
                }
            }

            public Limits() {
                this.clear();
            }

            public Payload.Limits clear() {
                this.first = 0;
                this.second = 0;
                this.third = 0;
                this.cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // Fields go out in number order, matching the checks in computeSerializedSize.
                if(this.first != 0) {
                    output.writeInt32(1, this.first);
                }

                if(this.second != 0) {
                    output.writeInt32(2, this.second);
                }

                if(this.third != 0) {
                    output.writeInt32(3, this.third);
                }

                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                // For first = -1 alone, the size is 11 bytes: one tag byte plus ten bytes for the
                // sign-extended varint.
                int size = super.computeSerializedSize();
                if(this.first != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, this.first);
                }

                if(this.second != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(2, this.second);
                }

                if(this.third != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(3, this.third);
                }

                return size;
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return this.readFrom(input);
            }
        }
    }
}
