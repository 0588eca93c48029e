/*
 * Carries a list of notification items and converts it to and from the protobuf nano wire format.
 * Each item holds two integer ids, three strings and a 64-bit time. The interface only serves as a
 * namespace for the nested message classes. NotiListResponse owns an array of NotiItem that starts
 * as a shared zero-length array. The array grows by copying on every run of field-1 entries read
 * and is written back one element at a time as repeated field 1. Each NotiItem reads and writes
 * its own fields and stops at the end of its length-delimited slice.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Notification list, the body of response 10013.
 */
public interface NotificationProto {

    public static final class NotiListResponse extends MessageNano {

        public NotiItem[] notificationList;

        public NotiListResponse() {
            clear();
        }

        public NotiListResponse clear() {
            // Uses the shared empty array instead of null, so the length reads and loops below
            // need no special case for a fresh list.
            notificationList = NotiItem.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Null elements are skipped here and in writeTo alike, which keeps size and bytes
            // consistent; each element is sized with its tag and length prefix.
            if (this.notificationList != null) for (NotiItem e : this.notificationList) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(1, e);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.notificationList != null) for (NotiItem e : this.notificationList) if (e != null) output.writeMessage(1, e);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public NotiListResponse readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Counts how many field-1 tags follow back to back, starting with the one
                        // just read, without consuming them. For example, with 2 items held and 3
                        // new consecutive entries, n is 3 and the new array has 5 slots, with the
                        // first 2 copied over.
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.notificationList == null ? 0 : this.notificationList.length;
                        NotiItem[] a = new NotiItem[i + n];
                        if (i != 0) System.arraycopy(this.notificationList, 0, a, 0, i);
                        // Each pass reads one entry and then consumes the next tag, which the
                        // count already proved is another field-1 tag. The last entry is read
                        // after the loop, so no tag past the run is swallowed.
                        for (; i < a.length - 1; i++) {
                            a[i] = new NotiItem();
                            input.readMessage(a[i]);
                            input.readTag();
                        }
                        a[i] = new NotiItem();
                        input.readMessage(a[i]);
                        // The new array is swapped in only after every entry is read, so an
                        // exception mid-run leaves the previous list in place.
                        this.notificationList = a;
                        break;
                    }
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }

        public static final class NotiItem extends MessageNano {

            /**
             * Lazily created, shared zero-length array; volatile, so a thread that sees it
             * non-null also sees it fully built.
             */
            private static volatile NotiItem[] _emptyArray;

            public static NotiItem[] emptyArray() {
                if (_emptyArray == null) {
                    // Checked again under the library's lock because another thread may have
                    // created the array between the first test and taking the lock.
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new NotiItem[0];
                    }
                }
                return _emptyArray;
            }

            public int id;
            public int actionId;
            public String extra;
            public String content;
            public String title;
            public long time;

            public NotiItem() {
                clear();
            }

            public NotiItem clear() {
                id = 0;
                actionId = 0;
                extra = "";
                content = "";
                title = "";
                time = 0L;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.id != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.id);
                if (this.actionId != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, this.actionId);
                if (!this.extra.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, this.extra);
                if (!this.content.equals("")) size += CodedOutputByteBufferNano.computeStringSize(4, this.content);
                if (!this.title.equals("")) size += CodedOutputByteBufferNano.computeStringSize(5, this.title);
                // time is a 64-bit varint; zero counts as unset and is omitted like the other
                // defaults.
                if (this.time != 0L) size += CodedOutputByteBufferNano.computeInt64Size(6, this.time);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.id != 0) output.writeInt32(1, this.id);
                if (this.actionId != 0) output.writeInt32(2, this.actionId);
                if (!this.extra.equals("")) output.writeString(3, this.extra);
                if (!this.content.equals("")) output.writeString(4, this.content);
                if (!this.title.equals("")) output.writeString(5, this.title);
                if (this.time != 0L) output.writeInt64(6, this.time);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            public NotiItem readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Tag is field << 3 plus wire type: 8, 16 and 48 are varints for fields 1,
                        // 2 and 6; 26, 34 and 42 are strings for fields 3 to 5.
                        case 8:
                            this.id = input.readInt32();
                            break;
                        case 16:
                            this.actionId = input.readInt32();
                            break;
                        case 26:
                            this.extra = input.readString();
                            break;
                        case 34:
                            this.content = input.readString();
                            break;
                        case 42:
                            this.title = input.readString();
                            break;
                        case 48:
                            this.time = input.readInt64();
                            break;
                        default:
                            // Unknown fields are skipped and not kept; a false result ends the
                            // item.
                            if (WireFormatNano.parseUnknownField(input, tag)) break;
                            return this;
                    }
                }
            }
        }
    }
}
