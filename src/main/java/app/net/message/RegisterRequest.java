/*
 * Builds and reads the registration request, which has an optional common header (field 1) and an
 * optional body of twelve fields. Most body fields are strings and small integers, plus one
 * repeated string field, avator. The sender fills in the body. computeSerializedSize and writeTo
 * walk the same fields in the same order with the same default checks, so the length computed for
 * the enclosing message matches what is written. Because readFrom is driven by the tag switch,
 * fields may arrive in any order, and repeated avator entries are appended to what the body
 * already holds.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request 10003: the new user's registration details.
 */
public final class RegisterRequest extends MessageNano {

    public com.client.protocol.common.Header header;
    public RegisterRequestBody body;

    public RegisterRequest() {
        clear();
    }

    public RegisterRequest clear() {
        header = null;
        body = null;
        // Resetting the cached size forces the length to be recomputed after the fields change.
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

    public RegisterRequest readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Created on first sight and merged into on any later field-1 occurrence
                    // rather than replaced.
                    if (this.header == null) this.header = new com.client.protocol.common.Header();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.body == null) this.body = new RegisterRequestBody();
                    input.readMessage(this.body);
                    break;
                default:
                    // Unknown fields are skipped and dropped; a false result ends the read.
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    public static final class RegisterRequestBody extends MessageNano {

        public String deviceId;
        public String channel;
        public String nickname;
        /**
         * Field 4 is repeated: each element becomes its own tagged string on the wire, and the
         * reader appends rather than replaces.
         */
        public String[] avator;
        public int gender;
        public int orientation;
        public int birthday;
        public String province;
        public String city;
        public int eduStatus;
        public int industry;
        public int career;

        public RegisterRequestBody() {
            clear();
        }

        public RegisterRequestBody clear() {
            deviceId = "";
            channel = "";
            nickname = "";
            // Starts as the library's shared zero-length array, so an untouched body writes no
            // field 4.
            avator = WireFormatNano.EMPTY_STRING_ARRAY;
            gender = 0;
            orientation = 0;
            birthday = 0;
            province = "";
            city = "";
            eduStatus = 0;
            industry = 0;
            career = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.deviceId.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.deviceId);
            if (!this.channel.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.channel);
            if (!this.nickname.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, this.nickname);
            // Unlike the singular strings, each element counts even when empty, so an empty entry
            // still costs a tag byte plus a zero-length byte and survives the round trip.
            if (this.avator != null) for (String e : this.avator) size += CodedOutputByteBufferNano.computeStringSize(4, e);
            if (this.gender != 0) size += CodedOutputByteBufferNano.computeInt32Size(5, this.gender);
            if (this.orientation != 0) size += CodedOutputByteBufferNano.computeInt32Size(6, this.orientation);
            // Zero means unset for every int32 here; a negative value is still written, as a
            // ten-byte varint.
            if (this.birthday != 0) size += CodedOutputByteBufferNano.computeInt32Size(7, this.birthday);
            if (!this.province.equals("")) size += CodedOutputByteBufferNano.computeStringSize(8, this.province);
            if (!this.city.equals("")) size += CodedOutputByteBufferNano.computeStringSize(9, this.city);
            if (this.eduStatus != 0) size += CodedOutputByteBufferNano.computeInt32Size(10, this.eduStatus);
            if (this.industry != 0) size += CodedOutputByteBufferNano.computeInt32Size(11, this.industry);
            if (this.career != 0) size += CodedOutputByteBufferNano.computeInt32Size(12, this.career);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.deviceId.equals("")) output.writeString(1, this.deviceId);
            if (!this.channel.equals("")) output.writeString(2, this.channel);
            if (!this.nickname.equals("")) output.writeString(3, this.nickname);
            // Writes every element in array order under field 4, which is what lets the reader
            // rebuild the same order.
            if (this.avator != null) for (String e : this.avator) output.writeString(4, e);
            if (this.gender != 0) output.writeInt32(5, this.gender);
            if (this.orientation != 0) output.writeInt32(6, this.orientation);
            if (this.birthday != 0) output.writeInt32(7, this.birthday);
            if (!this.province.equals("")) output.writeString(8, this.province);
            if (!this.city.equals("")) output.writeString(9, this.city);
            if (this.eduStatus != 0) output.writeInt32(10, this.eduStatus);
            if (this.industry != 0) output.writeInt32(11, this.industry);
            if (this.career != 0) output.writeInt32(12, this.career);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public RegisterRequestBody readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.deviceId = input.readString();
                        break;
                    case 18:
                        this.channel = input.readString();
                        break;
                    case 26:
                        this.nickname = input.readString();
                        break;
                    case 34: {
                        // Counts the run of consecutive field-4 tags beginning with the current
                        // one, without moving past it. For example, two avator strings held and
                        // two more arriving back to back give a new array of 4, with the first 2
                        // copied.
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int i = this.avator == null ? 0 : this.avator.length;
                        String[] a = new String[i + n];
                        if (i != 0) System.arraycopy(this.avator, 0, a, 0, i);
                        // Between entries the loop consumes the next tag, already known to be 34;
                        // the final entry is read after the loop, so the tag following the run
                        // stays for the outer switch.
                        for (; i < a.length - 1; i++) {
                            a[i] = input.readString();
                            input.readTag();
                        }
                        a[i] = input.readString();
                        // Assigned only after the whole run is read, so a failure part-way leaves
                        // the earlier array untouched.
                        this.avator = a;
                        break;
                    }
                    // Varint fields use wire type 0, so field n has tag n * 8: 40, 48, 56, 80, 88
                    // and 96 are fields 5, 6, 7, 10, 11 and 12, while 66 and 74 are strings for
                    // fields 8 and 9.
                    case 40:
                        this.gender = input.readInt32();
                        break;
                    case 48:
                        this.orientation = input.readInt32();
                        break;
                    case 56:
                        this.birthday = input.readInt32();
                        break;
                    case 66:
                        this.province = input.readString();
                        break;
                    case 74:
                        this.city = input.readString();
                        break;
                    case 80:
                        this.eduStatus = input.readInt32();
                        break;
                    case 88:
                        this.industry = input.readInt32();
                        break;
                    case 96:
                        this.career = input.readInt32();
                        break;
                    default:
                        // Unknown fields are skipped and not retained; a false result ends the
                        // body.
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
