/*
 * Wraps a Header2 and a list of CharmHistory entries, each a string, an int score and a long time,
 * into one protobuf nano message built from nested messages. parseFrom builds a fresh message from
 * bytes. readFrom creates header and data when first seen and merges later occurrences into the
 * same instances. HistoryData collects field-1 entries into an array that grows with each run of
 * them. When writing, each nested message's computed size becomes its length prefix ahead of its
 * bytes.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Response 10014: who scored the user, when, and how.
 */
public final class CharmHistoryMessage extends MessageNano {

    /**
     * Null means absent: neither size nor write includes field 1 then.
     */
    public app.net.common.Header2 header;
    public HistoryData data;

    public CharmHistoryMessage() {
        clear();
    }

    public CharmHistoryMessage clear() {
        // Null rather than empty instances, so a cleared message serializes to zero bytes.
        header = null;
        data = null;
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

    public CharmHistoryMessage readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // If header appears twice, readMessage merges the second into the same instance.
                // Fields present in the later copy overwrite, and the others keep the earlier
                // values.
                case 10:
                    if (this.header == null) this.header = new app.net.common.Header2();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.data == null) this.data = new HistoryData();
                    input.readMessage(this.data);
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * Parses into a new instance, so no values linger from an earlier parse. Malformed bytes
     * surface as InvalidProtocolBufferNanoException.
     */
    public static CharmHistoryMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new CharmHistoryMessage(), data);
    }

    public static final class HistoryData extends MessageNano {

        public CharmHistory[] items;

        public HistoryData() {
            clear();
        }

        public HistoryData clear() {
            // One zero-length array is shared by every cleared instance. Having no slots, it
            // cannot be altered through any of them.
            items = CharmHistory.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Null elements are skipped in both size and write, so [a, null, b] reads back as [a,
            // b].
            if (this.items != null) for (CharmHistory e : this.items) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(1, e);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.items != null) for (CharmHistory e : this.items) if (e != null) output.writeMessage(1, e);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public HistoryData readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Counts consecutive tag-10 entries, grows the array by that count and keeps
                    // earlier items. Each item is parsed into a fresh CharmHistory, and readTag
                    // between items consumes the next known tag 10. The last item is read without
                    // consuming a tag, so the outer loop sees the following field.
                    case 10: {
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.items == null ? 0 : this.items.length;
                        CharmHistory[] a = new CharmHistory[i + n];
                        if (i != 0) System.arraycopy(this.items, 0, a, 0, i);
                        for (; i < a.length - 1; i++) {
                            a[i] = new CharmHistory();
                            input.readMessage(a[i]);
                            input.readTag();
                        }
                        a[i] = new CharmHistory();
                        input.readMessage(a[i]);
                        this.items = a;
                        break;
                    }
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }

        public static final class CharmHistory extends MessageNano {

            /**
             * Volatile, so that the double-checked locking below publishes the built array safely
             * across threads. The first check avoids the lock after creation, and the second
             * prevents a duplicate.
             */
            private static volatile CharmHistory[] _emptyArray;

            public static CharmHistory[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new CharmHistory[0];
                    }
                }
                return _emptyArray;
            }

            /**
             * Here a single string under field 1, unlike the string array of the same name in
             * Item.
             */
            public String avator;
            public int score;
            public long time;

            public CharmHistory() {
                clear();
            }

            public CharmHistory clear() {
                avator = "";
                score = 0;
                time = 0L;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.avator.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.avator);
                if (this.score != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, this.score);
                if (this.time != 0L) size += CodedOutputByteBufferNano.computeInt64Size(3, this.time);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (!this.avator.equals("")) output.writeString(1, this.avator);
                if (this.score != 0) output.writeInt32(2, this.score);
                if (this.time != 0L) output.writeInt64(3, this.time);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            public CharmHistory readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            this.avator = input.readString();
                            break;
                        // 16 = 2 << 3 | 0 and 24 = 3 << 3 | 0, both varints. time is read as
                        // int64, so values past the int range are kept.
                        case 16:
                            this.score = input.readInt32();
                            break;
                        case 24:
                            this.time = input.readInt64();
                            break;
                        // Unknown fields are skipped and dropped. An end-group tag makes
                        // parseUnknownField return false, which ends this entry.
                        default:
                            if (WireFormatNano.parseUnknownField(input, tag)) break;
                            return this;
                    }
                }
            }
        }
    }
}
