/*
 * Protocol buffer nano message for the purchase-options reply: PurchaseResponse holds a Header2 in
 * field 1 and a PurchaseData in field 2. PurchaseData holds three repeated lists, TariffPackage,
 * VipTariffPackage and MallProps entries in fields 1 to 3, plus an int32 versionCode in field 4.
 * Every class follows the same cycle: clear sets defaults, computeSerializedSize and writeTo emit
 * only non-default fields, and readFrom loops over tags until input ends. parseFrom is the entry
 * point for raw bytes and throws InvalidProtocolBufferNanoException on malformed data.
 */
package proto.api.model.wallet.response;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Response 12001: what can be bought (coin packages, vip packages, mall props).
 */
public final class PurchaseResponse extends MessageNano {

    /**
     * header and payload stay null until their field appears in the input, so a reply carrying
     * only a header leaves payload null.
     */
    public app.net.common.Header2 header;
    public PurchaseData payload;

    public PurchaseResponse() {
        clear();
    }

    public PurchaseResponse clear() {
        header = null;
        payload = null;
        // Resetting cachedSize to -1 makes the next size query recompute rather than reuse a size
        // taken before clear.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Size and write check the same null conditions in the same field order, so the bytes
        // written match the size computed.
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        if (this.payload != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.payload);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.payload != null) output.writeMessage(2, this.payload);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    public PurchaseResponse readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tag 10 is field 1 and tag 18 field 2, both length-delimited (wire type 2); 0 means
            // no more input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Reusing an existing object merges a repeated field-1 or field-2 entry into
                    // it rather than discarding the earlier values.
                    if (this.header == null) this.header = new app.net.common.Header2();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.payload == null) this.payload = new PurchaseData();
                    input.readMessage(this.payload);
                    break;
                default:
                    // An unknown field is skipped and reading continues; parseUnknownField returns
                    // false only for an end-group tag, which stops the read.
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * parseFrom starts from a freshly cleared PurchaseResponse, so the result holds only what the
     * bytes contain.
     */
    public static PurchaseResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PurchaseResponse(), data);
    }

    /**
     * PurchaseData is what readFrom builds from field 2; each list keeps the input order of its
     * entries, within and across runs.
     */
    public static final class PurchaseData extends MessageNano {

        public TariffPackage[] rechargeTariffPackage;
        public VipTariffPackage[] vipTariffPackage;
        public proto.mall.api.model.MallProps[] mallProps;
        public int versionCode;

        public PurchaseData() {
            clear();
        }

        public PurchaseData clear() {
            // Each list starts as its class's shared zero-length array, so a list absent from the
            // input is empty rather than null.
            rechargeTariffPackage = TariffPackage.emptyArray();
            vipTariffPackage = VipTariffPackage.emptyArray();
            mallProps = proto.mall.api.model.MallProps.emptyArray();
            versionCode = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Null entries in any list are skipped, so they cost no bytes and vanish after writing
            // and reading back.
            if (this.rechargeTariffPackage != null) for (TariffPackage e : this.rechargeTariffPackage) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(1, e);
            if (this.vipTariffPackage != null) for (VipTariffPackage e : this.vipTariffPackage) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(2, e);
            if (this.mallProps != null) for (proto.mall.api.model.MallProps e : this.mallProps) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(3, e);
            // versionCode 0 is the default and is not written; a reader then sees 0 again, so 0
            // and absent cannot be told apart.
            if (this.versionCode != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, this.versionCode);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.rechargeTariffPackage != null) for (TariffPackage e : this.rechargeTariffPackage) if (e != null) output.writeMessage(1, e);
            if (this.vipTariffPackage != null) for (VipTariffPackage e : this.vipTariffPackage) if (e != null) output.writeMessage(2, e);
            if (this.mallProps != null) for (proto.mall.api.model.MallProps e : this.mallProps) if (e != null) output.writeMessage(3, e);
            if (this.versionCode != 0) output.writeInt32(4, this.versionCode);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public PurchaseData readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Tags 10, 18 and 26 are fields 1, 2 and 3 as length-delimited messages; 32 is
                // field 4 as a varint.
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // n counts the run of consecutive tag-10 entries starting here; the reader
                        // is rewound so the first entry is read below.
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.rechargeTariffPackage == null ? 0 : this.rechargeTariffPackage.length;
                        // The old entries are copied to the front, so runs of field 1 split by
                        // other fields are joined: 1 held plus a run of 2 gives length 3, filling
                        // indexes 1 and 2.
                        TariffPackage[] a = new TariffPackage[i + n];
                        if (i != 0) System.arraycopy(this.rechargeTariffPackage, 0, a, 0, i);
                        // readTag after each entry but the last consumes the next tag 10 in the
                        // run; the tag after the final entry is left for the outer loop to
                        // dispatch.
                        for (; i < a.length - 1; i++) {
                            a[i] = new TariffPackage();
                            input.readMessage(a[i]);
                            input.readTag();
                        }
                        a[i] = new TariffPackage();
                        input.readMessage(a[i]);
                        this.rechargeTariffPackage = a;
                        break;
                    }
                    case 18: {
                        // Same growth as field 1, for field 2's vip packages.
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.vipTariffPackage == null ? 0 : this.vipTariffPackage.length;
                        VipTariffPackage[] a = new VipTariffPackage[i + n];
                        if (i != 0) System.arraycopy(this.vipTariffPackage, 0, a, 0, i);
                        for (; i < a.length - 1; i++) {
                            a[i] = new VipTariffPackage();
                            input.readMessage(a[i]);
                            input.readTag();
                        }
                        a[i] = new VipTariffPackage();
                        input.readMessage(a[i]);
                        this.vipTariffPackage = a;
                        break;
                    }
                    case 26: {
                        // Same growth again for field 3; with mallProps still the empty array from
                        // clear, i starts at 0 and a holds only this run.
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = this.mallProps == null ? 0 : this.mallProps.length;
                        proto.mall.api.model.MallProps[] a = new proto.mall.api.model.MallProps[i + n];
                        if (i != 0) System.arraycopy(this.mallProps, 0, a, 0, i);
                        for (; i < a.length - 1; i++) {
                            a[i] = new proto.mall.api.model.MallProps();
                            input.readMessage(a[i]);
                            input.readTag();
                        }
                        a[i] = new proto.mall.api.model.MallProps();
                        input.readMessage(a[i]);
                        this.mallProps = a;
                        break;
                    }
                    case 32:
                        // readInt32 reads a varint; a later tag 32 overwrites the earlier value,
                        // so the last one wins.
                        this.versionCode = input.readInt32();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }

        public static final class TariffPackage extends MessageNano {

            /**
             * Shared by every caller of emptyArray; having length 0, it can hold no entries, so
             * sharing it is harmless.
             */
            private static volatile TariffPackage[] _emptyArray;

            /**
             * Double-checked lazy creation under the library's shared lock: the outer check skips
             * locking once the array exists, and the inner one stops two threads from both
             * creating it.
             */
            public static TariffPackage[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new TariffPackage[0];
                    }
                }
                return _emptyArray;
            }

            public int id;
            public int coin;
            public float price;
            public String icon;
            public int count;
            public float cost;

            public TariffPackage() {
                clear();
            }

            public TariffPackage clear() {
                id = 0;
                coin = 0;
                price = 0F;
                // icon must stay non-null, since computeSerializedSize and writeTo call equals on
                // it.
                icon = "";
                count = 0;
                cost = 0F;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.id != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.id);
                if (this.coin != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, this.coin);
                // Floats are compared by bit pattern: only positive zero is treated as the
                // default, so -0.0f, whose bits are nonzero, is still written.
                if (Float.floatToIntBits(this.price) != 0) size += CodedOutputByteBufferNano.computeFloatSize(3, this.price);
                if (!this.icon.equals("")) size += CodedOutputByteBufferNano.computeStringSize(4, this.icon);
                if (this.count != 0) size += CodedOutputByteBufferNano.computeInt32Size(5, this.count);
                if (Float.floatToIntBits(this.cost) != 0) size += CodedOutputByteBufferNano.computeFloatSize(6, this.cost);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.id != 0) output.writeInt32(1, this.id);
                if (this.coin != 0) output.writeInt32(2, this.coin);
                if (Float.floatToIntBits(this.price) != 0) output.writeFloat(3, this.price);
                if (!this.icon.equals("")) output.writeString(4, this.icon);
                if (this.count != 0) output.writeInt32(5, this.count);
                if (Float.floatToIntBits(this.cost) != 0) output.writeFloat(6, this.cost);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            public TariffPackage readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            this.id = input.readInt32();
                            break;
                        case 16:
                            this.coin = input.readInt32();
                            break;
                        // Floats use wire type 5 (fixed 32 bits): tag 29 is field 3 (3 << 3 | 5)
                        // and 53 is field 6 (6 << 3 | 5); 8, 16 and 40 are varint fields 1, 2 and
                        // 5, and 34 is the string in field 4.
                        case 29:
                            this.price = input.readFloat();
                            break;
                        case 34:
                            this.icon = input.readString();
                            break;
                        case 40:
                            this.count = input.readInt32();
                            break;
                        case 53:
                            this.cost = input.readFloat();
                            break;
                        default:
                            if (WireFormatNano.parseUnknownField(input, tag)) break;
                            return this;
                    }
                }
            }
        }

        public static final class VipTariffPackage extends MessageNano {

            private static volatile VipTariffPackage[] _emptyArray;

            public static VipTariffPackage[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new VipTariffPackage[0];
                    }
                }
                return _emptyArray;
            }

            public int id;
            /**
             * All three prices are floats, sent as fixed 32-bit values and omitted when their bits
             * are zero.
             */
            public float price;
            public float originalPrice;
            public float discountPrice;
            public String priceText;
            public String duration;
            public String desc;

            public VipTariffPackage() {
                clear();
            }

            public VipTariffPackage clear() {
                id = 0;
                price = 0F;
                originalPrice = 0F;
                discountPrice = 0F;
                // The three strings must stay non-null, because size and write call equals on each
                // of them.
                priceText = "";
                duration = "";
                desc = "";
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.id != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.id);
                // Only +0.0f counts as default: floatToIntBits of -0.0f and of NaN are nonzero, so
                // both are written.
                if (Float.floatToIntBits(this.price) != 0) size += CodedOutputByteBufferNano.computeFloatSize(2, this.price);
                if (Float.floatToIntBits(this.originalPrice) != 0) size += CodedOutputByteBufferNano.computeFloatSize(3, this.originalPrice);
                if (Float.floatToIntBits(this.discountPrice) != 0) size += CodedOutputByteBufferNano.computeFloatSize(4, this.discountPrice);
                if (!this.priceText.equals("")) size += CodedOutputByteBufferNano.computeStringSize(5, this.priceText);
                if (!this.duration.equals("")) size += CodedOutputByteBufferNano.computeStringSize(6, this.duration);
                if (!this.desc.equals("")) size += CodedOutputByteBufferNano.computeStringSize(7, this.desc);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.id != 0) output.writeInt32(1, this.id);
                if (Float.floatToIntBits(this.price) != 0) output.writeFloat(2, this.price);
                if (Float.floatToIntBits(this.originalPrice) != 0) output.writeFloat(3, this.originalPrice);
                if (Float.floatToIntBits(this.discountPrice) != 0) output.writeFloat(4, this.discountPrice);
                if (!this.priceText.equals("")) output.writeString(5, this.priceText);
                if (!this.duration.equals("")) output.writeString(6, this.duration);
                if (!this.desc.equals("")) output.writeString(7, this.desc);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            public VipTariffPackage readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            this.id = input.readInt32();
                            break;
                        // Tags 21, 29 and 37 are floats in fields 2, 3 and 4 (field << 3 | 5); 42,
                        // 50 and 58 are strings in fields 5 to 7 (field << 3 | 2).
                        case 21:
                            this.price = input.readFloat();
                            break;
                        case 29:
                            this.originalPrice = input.readFloat();
                            break;
                        case 37:
                            this.discountPrice = input.readFloat();
                            break;
                        case 42:
                            this.priceText = input.readString();
                            break;
                        case 50:
                            this.duration = input.readString();
                            break;
                        case 58:
                            this.desc = input.readString();
                            break;
                        default:
                            // Unknown fields are skipped, so a reply that carries extra fields
                            // still parses, with the extras discarded.
                            if (WireFormatNano.parseUnknownField(input, tag)) break;
                            return this;
                    }
                }
            }
        }
    }
}
