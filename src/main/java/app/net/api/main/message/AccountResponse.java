/*
 * Decodes and encodes an account response: a Header2 plus a Data body carrying a phone string,
 * flags, score numbers and a repeated list of Entry records, each with a level and an Item.
 * parseFrom passes a byte array through MessageNano.mergeFrom into readFrom on a fresh instance,
 * which descends into Data and then Entry via readMessage. The size and write passes visit fields
 * in field-number order and omit defaults; both must agree for the length prefixes to be right.
 * Entry.emptyArray supplies a shared zero-length array, so a cleared Data allocates no list.
 */
package app.net.api.main.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Response 10009: the account's phone and who scored the user.
 */
public final class AccountResponse extends MessageNano {

    public app.net.common.Header2 header;
    public Data body;

    public AccountResponse() {
        clear();
    }

    public AccountResponse clear() {
        header = null;
        body = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        if (this.body != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.body);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.body != null) output.writeMessage(2, this.body);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    /**
     * Returns when readTag yields 0 at end of input or when an end-group tag arrives. A header or
     * body already present is merged into, not replaced.
     */
    public AccountResponse readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    if (this.header == null) this.header = new app.net.common.Header2();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.body == null) this.body = new Data();
                    input.readMessage(this.body);
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * Parses a whole byte array into a new instance. Malformed bytes raise
     * InvalidProtocolBufferNanoException, and the library's check that the last tag was 0 also
     * rejects input that stops on a stray end-group tag.
     */
    public static AccountResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new AccountResponse(), data);
    }

    /**
     * The response body. Numbers at 0, flags at false and an empty phone are left off the wire.
     */
    public static final class Data extends MessageNano {

        public String phone;
        public boolean needVerify;
        public Entry[] scoreMeUserList;
        public boolean canRescore;
        public int score;
        public boolean showResult;
        public int recordId;
        public int rankValue;
        public int totalUsers;

        public Data() {
            clear();
        }

        public Data clear() {
            phone = "";
            needVerify = false;
            // The list starts as the shared empty array rather than null, although both passes
            // below still accept null.
            scoreMeUserList = Entry.emptyArray();
            canRescore = false;
            score = 0;
            showResult = false;
            recordId = 0;
            rankValue = 0;
            totalUsers = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.phone.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.phone);
            // A set bool costs two bytes, one for the tag and one for the value, and false is not
            // written at all.
            if (this.needVerify) size += CodedOutputByteBufferNano.computeBoolSize(2, this.needVerify);
            // Each non-null Entry adds its own tagged, length-prefixed record. Null slots are
            // skipped in both passes, so a list [a, null, b] writes two records and reads back as
            // two.
            if (this.scoreMeUserList != null) for (Entry e : this.scoreMeUserList) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(3, e);
            if (this.canRescore) size += CodedOutputByteBufferNano.computeBoolSize(4, this.canRescore);
            if (this.score != 0) size += CodedOutputByteBufferNano.computeInt32Size(5, this.score);
            if (this.showResult) size += CodedOutputByteBufferNano.computeBoolSize(6, this.showResult);
            if (this.recordId != 0) size += CodedOutputByteBufferNano.computeInt32Size(7, this.recordId);
            if (this.rankValue != 0) size += CodedOutputByteBufferNano.computeInt32Size(8, this.rankValue);
            if (this.totalUsers != 0) size += CodedOutputByteBufferNano.computeInt32Size(9, this.totalUsers);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.phone.equals("")) output.writeString(1, this.phone);
            if (this.needVerify) output.writeBool(2, this.needVerify);
            if (this.scoreMeUserList != null) for (Entry e : this.scoreMeUserList) if (e != null) output.writeMessage(3, e);
            if (this.canRescore) output.writeBool(4, this.canRescore);
            if (this.score != 0) output.writeInt32(5, this.score);
            if (this.showResult) output.writeBool(6, this.showResult);
            if (this.recordId != 0) output.writeInt32(7, this.recordId);
            if (this.rankValue != 0) output.writeInt32(8, this.rankValue);
            if (this.totalUsers != 0) output.writeInt32(9, this.totalUsers);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public Data readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.phone = input.readString();
                        break;
                    case 16:
                        this.needVerify = input.readBool();
                        break;
                    // Repeated field 3 arrives as consecutive tag-26 records.
                    // getRepeatedFieldArrayLength counts how many follow in a row and rewinds,
                    // then the array is sized for the old entries plus the new ones.
                    case 26: {
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = this.scoreMeUserList == null ? 0 : this.scoreMeUserList.length;
                        Entry[] a = new Entry[i + n];
                        // Earlier entries are kept in front, so parsing into a non-empty object
                        // appends instead of replacing.
                        if (i != 0) System.arraycopy(this.scoreMeUserList, 0, a, 0, i);
                        // Reads all but the last new Entry and consumes the next tag 26 after each
                        // one. The last Entry is read after the loop, so the outer readTag sees
                        // the tag that follows the run. Example: 2 existing and 3 incoming give an
                        // array of length 5; indices 2 and 3 are read in the loop and index 4
                        // after it.
                        for (; i < a.length - 1; i++) {
                            a[i] = new Entry();
                            input.readMessage(a[i]);
                            input.readTag();
                        }
                        a[i] = new Entry();
                        input.readMessage(a[i]);
                        this.scoreMeUserList = a;
                        break;
                    }
                    case 32:
                        this.canRescore = input.readBool();
                        break;
                    case 40:
                        this.score = input.readInt32();
                        break;
                    case 48:
                        this.showResult = input.readBool();
                        break;
                    case 56:
                        this.recordId = input.readInt32();
                        break;
                    case 64:
                        this.rankValue = input.readInt32();
                        break;
                    case 72:
                        this.totalUsers = input.readInt32();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }

        /**
         * One list record: level as field 1 varint and userInfo as field 2 message.
         */
        public static final class Entry extends MessageNano {

            private static volatile Entry[] _emptyArray;

            /**
             * Creates one zero-length array on first use under InternalNano.LAZY_INIT_LOCK. The
             * volatile field and the second null check inside the lock make concurrent first calls
             * end up with a single instance. With no slots to change, that array can be shared by
             * every Data.
             */
            public static Entry[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new Entry[0];
                    }
                }
                return _emptyArray;
            }

            public int level;
            public app.net.common.Item userInfo;

            public Entry() {
                clear();
            }

            public Entry clear() {
                level = 0;
                userInfo = null;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.level != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.level);
                if (this.userInfo != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.userInfo);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.level != 0) output.writeInt32(1, this.level);
                if (this.userInfo != null) output.writeMessage(2, this.userInfo);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            public Entry readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            this.level = input.readInt32();
                            break;
                        case 18:
                            // A second field 2 record merges into the existing userInfo instead of
                            // replacing it.
                            if (this.userInfo == null) this.userInfo = new app.net.common.Item();
                            input.readMessage(this.userInfo);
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
