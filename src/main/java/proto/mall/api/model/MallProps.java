/*
 * Holds one mall item's fields and its list of price entries as protobuf nano messages, and
 * converts them to and from the protobuf wire format. To write, the library first calls
 * computeSerializedSize to size the buffer and then writeTo, so both must skip exactly the same
 * default fields (0, empty string, null or empty array). To read, mergeFrom hands off to readFrom,
 * which overwrites scalars and appends price entries to whatever prices already holds.
 * MallPropsPrice is the nested message for each price entry and follows the same pattern.
 */
package proto.mall.api.model;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A mall item (prop) with its prices; bean/MallPropsBean mirrors it.
 */
public final class MallProps extends MessageNano {

    /**
     * Shared zero-length array, built on first use; volatile makes the double-checked locking in
     * emptyArray publish a fully built array to other threads.
     */
    private static volatile MallProps[] _emptyArray;

    /**
     * Returns the one shared empty array, so clear() can reset prices without allocating; sharing
     * cannot be observed because a zero-length array has no slots to change.
     */
    public static MallProps[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) _emptyArray = new MallProps[0];
            }
        }
        return _emptyArray;
    }

    public int page;
    public int propType;
    public String title;
    public String description;
    public long endTime;
    public int propState;
    public MallPropsPrice[] prices;
    public int isDiscount;
    public int showStartTime;
    public int showEndTime;
    public int state;

    public MallProps() {
        clear();
    }

    /**
     * Resets every field to its protobuf default and sets cachedSize to -1 so the next size query
     * recomputes instead of reusing a stale value. The constructor calls it, so title and
     * description start as empty strings, not null.
     */
    public MallProps clear() {
        page = 0;
        propType = 0;
        title = "";
        description = "";
        endTime = 0L;
        propState = 0;
        prices = MallPropsPrice.emptyArray();
        isDiscount = 0;
        showStartTime = 0;
        showEndTime = 0;
        state = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.page != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.page);
        if (this.propType != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, this.propType);
        // title and description must not be null, because equals is called on them here and in
        // writeTo and would throw NullPointerException.
        if (!this.title.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, this.title);
        if (!this.description.equals("")) size += CodedOutputByteBufferNano.computeStringSize(4, this.description);
        if (this.endTime != 0L) size += CodedOutputByteBufferNano.computeInt64Size(5, this.endTime);
        if (this.propState != 0) size += CodedOutputByteBufferNano.computeInt32Size(6, this.propState);
        // Each non-null price is its own length-delimited field 7 entry, so it costs a tag, a
        // length prefix and its nested size; null entries are skipped here and in writeTo alike.
        if (this.prices != null) for (MallPropsPrice e : this.prices) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(7, e);
        if (this.isDiscount != 0) size += CodedOutputByteBufferNano.computeInt32Size(8, this.isDiscount);
        if (this.showStartTime != 0) size += CodedOutputByteBufferNano.computeInt32Size(9, this.showStartTime);
        if (this.showEndTime != 0) size += CodedOutputByteBufferNano.computeInt32Size(10, this.showEndTime);
        if (this.state != 0) size += CodedOutputByteBufferNano.computeInt32Size(11, this.state);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Fields go out in field-number order, and default values are left out, so a reader sees
        // them as absent and keeps its own defaults.
        if (this.page != 0) output.writeInt32(1, this.page);
        if (this.propType != 0) output.writeInt32(2, this.propType);
        if (!this.title.equals("")) output.writeString(3, this.title);
        if (!this.description.equals("")) output.writeString(4, this.description);
        if (this.endTime != 0L) output.writeInt64(5, this.endTime);
        if (this.propState != 0) output.writeInt32(6, this.propState);
        if (this.prices != null) for (MallPropsPrice e : this.prices) if (e != null) output.writeMessage(7, e);
        if (this.isDiscount != 0) output.writeInt32(8, this.isDiscount);
        if (this.showStartTime != 0) output.writeInt32(9, this.showStartTime);
        if (this.showEndTime != 0) output.writeInt32(10, this.showEndTime);
        if (this.state != 0) output.writeInt32(11, this.state);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    /**
     * Reads tags until tag 0, the end of input. Each case value is a wire tag, the field number
     * times 8 plus the wire type: 8 is field 1 as a varint, 26 is field 3 length-delimited and 58
     * is field 7 length-delimited.
     */
    public MallProps readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.page = input.readInt32();
                    break;
                case 16:
                    this.propType = input.readInt32();
                    break;
                case 26:
                    this.title = input.readString();
                    break;
                case 34:
                    this.description = input.readString();
                    break;
                case 40:
                    this.endTime = input.readInt64();
                    break;
                case 48:
                    this.propState = input.readInt32();
                    break;
                // Reads a run of back-to-back field 7 entries in one pass and appends them.
                // getRepeatedFieldArrayLength counts the run without consuming it, and every entry
                // but the last is followed by readTag to consume the next tag, already known to be
                // 58. Example: prices holds 2 and the stream has 3 entries in a row, so n = 3 and
                // a has 5 slots. Slots 0–1 are copied, 2 and 3 are read in the loop, and slot 4 is
                // read after it, leaving the following tag for the outer loop.
                case 58: {
                    int n = WireFormatNano.getRepeatedFieldArrayLength(input, 58);
                    int i = this.prices == null ? 0 : this.prices.length;
                    MallPropsPrice[] a = new MallPropsPrice[i + n];
                    if (i != 0) System.arraycopy(this.prices, 0, a, 0, i);
                    for (; i < a.length - 1; i++) {
                        a[i] = new MallPropsPrice();
                        input.readMessage(a[i]);
                        input.readTag();
                    }
                    a[i] = new MallPropsPrice();
                    input.readMessage(a[i]);
                    this.prices = a;
                    break;
                }
                case 64:
                    this.isDiscount = input.readInt32();
                    break;
                case 72:
                    this.showStartTime = input.readInt32();
                    break;
                case 80:
                    this.showEndTime = input.readInt32();
                    break;
                case 88:
                    this.state = input.readInt32();
                    break;
                // Unknown fields are skipped and not stored, so writeTo never writes them back; a
                // false result (an end-group tag) ends the parse of this message.
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * One price entry of the item, carried as a nested message in field 7 of MallProps; it uses
     * the same clear, size, write and read steps as the outer class.
     */
    public static final class MallPropsPrice extends MessageNano {

        private static volatile MallPropsPrice[] _emptyArray;

        public static MallPropsPrice[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) _emptyArray = new MallPropsPrice[0];
                }
            }
            return _emptyArray;
        }

        public int priceSelectId;
        public int originalPrice;
        public int discountPrice;
        public int isDiscount;
        public String duration;

        public MallPropsPrice() {
            clear();
        }

        public MallPropsPrice clear() {
            priceSelectId = 0;
            originalPrice = 0;
            discountPrice = 0;
            isDiscount = 0;
            duration = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.priceSelectId != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.priceSelectId);
            if (this.originalPrice != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, this.originalPrice);
            if (this.discountPrice != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, this.discountPrice);
            if (this.isDiscount != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, this.isDiscount);
            // duration must stay non-null for the same reason as title; clear() sets it to the
            // empty string.
            if (!this.duration.equals("")) size += CodedOutputByteBufferNano.computeStringSize(5, this.duration);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.priceSelectId != 0) output.writeInt32(1, this.priceSelectId);
            if (this.originalPrice != 0) output.writeInt32(2, this.originalPrice);
            if (this.discountPrice != 0) output.writeInt32(3, this.discountPrice);
            if (this.isDiscount != 0) output.writeInt32(4, this.isDiscount);
            if (!this.duration.equals("")) output.writeString(5, this.duration);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        /**
         * Tags 8, 16, 24 and 32 are fields 1 to 4 as varints; 42 is field 5, length-delimited.
         */
        public MallPropsPrice readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.priceSelectId = input.readInt32();
                        break;
                    case 16:
                        this.originalPrice = input.readInt32();
                        break;
                    case 24:
                        this.discountPrice = input.readInt32();
                        break;
                    case 32:
                        this.isDiscount = input.readInt32();
                        break;
                    case 42:
                        this.duration = input.readString();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
