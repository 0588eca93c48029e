/*
 * Encodes and decodes a request made of an optional Header2 and an optional Body. Body holds an
 * int32 code, two strings, a repeated list of Item messages and an optional MallProps. Scalar
 * fields are written only when they differ from their defaults (0 or the empty string), so a
 * default value and an absent one decode the same. computeSerializedSize and writeTo check the
 * same conditions in the same field order. readFrom dispatches on tags, merges into existing
 * sub-messages and appends repeated items.
 */
package app.net.social;

import app.net.common.Header2;
import app.net.common.Item;
import proto.mall.api.model.MallProps;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PageRequest extends MessageNano {

    public Header2 header;
    public Body body;

    public PageRequest() {
        clear();
    }

    public PageRequest clear() {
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

    public PageRequest readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    if (this.header == null) this.header = new Header2();
                    input.readMessage(this.header);
                    break;
                // Tag 18 carries the Body. A second occurrence merges into the Body that was
                // already read.
                case 18:
                    if (this.body == null) this.body = new Body();
                    input.readMessage(this.body);
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    public static PageRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PageRequest(), data);
    }

    public static final class Body extends MessageNano {

        public int code;
        public String name;
        public Item[] items;
        public MallProps detail;
        public String note;

        public Body() {
            clear();
        }

        public Body clear() {
            code = 0;
            // name and note must stay non-null because the size and write code call equals on
            // them. clear sets both to the empty string.
            name = "";
            items = Item.emptyArray();
            detail = null;
            note = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // computeInt32Size sign-extends negative values to a ten-byte varint, so a negative
            // code takes more space than a small positive one.
            if (this.code != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
            if (!this.name.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i += 1) {
                    Item element = this.items[i];
                    if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                }
            }
            if (this.detail != null) size += CodedOutputByteBufferNano.computeMessageSize(4, this.detail);
            return this.note.equals("") ? size : size + CodedOutputByteBufferNano.computeStringSize(5, this.note);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields 1 to 5 are written in the same order and under the same conditions as in
            // computeSerializedSize. A change to one method must be matched in the other, or the
            // cached size will disagree with the output.
            if (this.code != 0) output.writeInt32(1, this.code);
            if (!this.name.equals("")) output.writeString(2, this.name);
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i += 1) {
                    Item element = this.items[i];
                    if (element != null) output.writeMessage(3, element);
                }
            }
            if (this.detail != null) output.writeMessage(4, this.detail);
            if (!this.note.equals("")) output.writeString(5, this.note);
            super.writeTo(output);
        }

        public Body readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1 as a varint (1 << 3 | 0). A later occurrence overwrites the
                    // earlier value.
                    case 8:
                        code = input.readInt32();
                        break;
                    case 18:
                        name = input.readString();
                        break;
                    // Tag 26 is field 3, length-delimited (3 << 3 | 2). Consecutive Item records
                    // are read in one batch and appended after the existing items.
                    case 26:
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        // cap starts as the number of items already held and then serves as the
                        // write index. For 1 existing item and 2 incoming records, the array
                        // becomes length 3 and slots 1 and 2 are filled.
                        int cap = this.items == null ? 0 : this.items.length;
                        Item[] newItems = new Item[(cap + arrayLength)];
                        if (cap != 0) System.arraycopy(this.items, 0, newItems, 0, cap);
                        // readTag between elements consumes the repeated tag 26 that
                        // getRepeatedFieldArrayLength counted. The tag after the final element is
                        // left for the outer loop.
                        while (cap < newItems.length - 1) {
                            newItems[cap] = new Item();
                            input.readMessage(newItems[cap]);
                            input.readTag();
                            cap += 1;
                        }
                        newItems[cap] = new Item();
                        input.readMessage(newItems[cap]);
                        items = newItems;
                        break;
                    // Tag 34 is field 4. MallProps is created once, and later records merge into
                    // it.
                    case 34:
                        if (this.detail == null) this.detail = new MallProps();
                        input.readMessage(this.detail);
                        break;
                    // Tag 42 is field 5, a string that replaces any earlier note.
                    case 42:
                        note = input.readString();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
