/*
 * Protocol buffer nano message for a bill-list reply: BillResponse carries a Header2 in field 1
 * and a BillData in field 2, and BillData carries repeated BillItem entries in its field 1. Each
 * class pairs computeSerializedSize with writeTo, which emit only fields that differ from their
 * defaults, and readFrom, which loops over tags until input ends or an unknown tag cannot be
 * skipped. parseFrom builds an empty BillResponse and merges the bytes into it, throwing
 * InvalidProtocolBufferNanoException on malformed input.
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
 * Response 12005: the user's bills.
 */
public final class BillResponse extends MessageNano {

    public app.net.common.Header2 header;
    public BillData data;

    public BillResponse() {
        clear();
    }

    public BillResponse clear() {
        header = null;
        data = null;
        // A cachedSize of -1 marks the serialized size as not yet computed, so the library
        // recomputes it after any clear.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        if (this.data != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.data);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.data != null) output.writeMessage(2, this.data);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    public BillResponse readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag is the field number shifted left three bits, OR'd with the wire type: 10 is
            // field 1 as length-delimited (1 << 3 | 2) and 18 is field 2 (2 << 3 | 2); tag 0 means
            // the input has ended.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // An existing header is reused, so a second field-1 entry in the same input
                    // merges into it instead of replacing it.
                    if (this.header == null) this.header = new app.net.common.Header2();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.data == null) this.data = new BillData();
                    input.readMessage(this.data);
                    break;
                default:
                    // parseUnknownField skips a field this class does not know and returns true;
                    // it returns false for an end-group tag, which ends this message's read.
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    public static BillResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new BillResponse(), data);
    }

    public static final class BillData extends MessageNano {

        public BillItem[] bills;

        public BillData() {
            clear();
        }

        public BillData clear() {
            // bills starts as the shared zero-length array rather than null, so callers can loop
            // over it without a null check.
            bills = BillItem.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Null slots in bills are skipped both here and in writeTo, so they add no bytes and
            // are absent after a round trip.
            if (this.bills != null) for (BillItem e : this.bills) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(1, e);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.bills != null) for (BillItem e : this.bills) if (e != null) output.writeMessage(1, e);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public BillData readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // getRepeatedFieldArrayLength counts how many consecutive tag-10 entries
                        // start here, then rewinds so the first one is read below; n is at least
                        // 1.
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.bills == null ? 0 : this.bills.length;
                        // The array grows rather than being replaced, so entries from separate
                        // runs of field 1 accumulate: with 2 bills already held and a run of 3, a
                        // has length 5 and indexes 2 to 4 are filled.
                        BillItem[] a = new BillItem[i + n];
                        if (i != 0) System.arraycopy(this.bills, 0, a, 0, i);
                        // Every entry but the last is followed by a tag already known to be 10, so
                        // readTag consumes it; after the last entry the next tag is left for the
                        // outer loop. With i = 2 and length 5, the loop reads indexes 2 and 3, and
                        // index 4 is read after it.
                        for (; i < a.length - 1; i++) {
                            a[i] = new BillItem();
                            input.readMessage(a[i]);
                            input.readTag();
                        }
                        a[i] = new BillItem();
                        input.readMessage(a[i]);
                        this.bills = a;
                        break;
                    }
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }

        public static final class BillItem extends MessageNano {

            /**
             * volatile plus the second check inside the lock means the zero-length array is
             * created once and every thread sees the same instance.
             */
            private static volatile BillItem[] _emptyArray;

            public static BillItem[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new BillItem[0];
                    }
                }
                return _emptyArray;
            }

            public int type;
            public int amount;
            public String title;
            public long time;

            public BillItem() {
                clear();
            }

            public BillItem clear() {
                type = 0;
                amount = 0;
                // title must stay non-null, because computeSerializedSize and writeTo call equals
                // on it.
                title = "";
                time = 0L;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.type != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
                if (this.amount != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, this.amount);
                if (!this.title.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, this.title);
                if (this.time != 0L) size += CodedOutputByteBufferNano.computeInt64Size(4, this.time);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.type != 0) output.writeInt32(1, this.type);
                if (this.amount != 0) output.writeInt32(2, this.amount);
                if (!this.title.equals("")) output.writeString(3, this.title);
                if (this.time != 0L) output.writeInt64(4, this.time);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            public BillItem readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    // Tags 8 and 16 are fields 1 and 2 as varints, 26 is field 3 as a
                    // length-delimited string, and 32 is field 4 as a varint.
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            this.type = input.readInt32();
                            break;
                        case 16:
                            this.amount = input.readInt32();
                            break;
                        case 26:
                            this.title = input.readString();
                            break;
                        case 32:
                            this.time = input.readInt64();
                            break;
                        default:
                            if (WireFormatNano.parseUnknownField(input, tag)) break;
                            return this;
                    }
                }
            }
        }
    }
}
