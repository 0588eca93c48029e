/*
 * Carries the login result as a Header2 plus a VerifyCodeData body holding a user key, session id,
 * account status, new-user flag and freeze text, and moves it to and from the wire format.
 * parseFrom drives readFrom on a fresh instance, which creates the header or body the first time
 * its tag appears and lets each nested reader consume its length-delimited bytes. Writing needs
 * the size pass first, because nested messages are prefixed with their cached sizes. Fields at
 * their defaults are never written, so a body with only a session id costs just that one field.
 */
package app.net.api.main.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Response 10002: the session and account state after a login.
 */
public final class LoginResponse extends MessageNano {

    public app.net.common.Header2 header;
    public VerifyCodeData body;

    public LoginResponse() {
        clear();
    }

    public LoginResponse clear() {
        header = null;
        body = null;
        // Resets to an empty message with no header or body. -1 forces the next size query to
        // recompute.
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

    public LoginResponse readFrom(CodedInputByteBufferNano input) throws IOException {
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
                    if (this.body == null) this.body = new VerifyCodeData();
                    input.readMessage(this.body);
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * A payload without field 1 or field 2 leaves header or body null, so either may be null after
     * a successful parse.
     */
    public static LoginResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new LoginResponse(), data);
    }

    /**
     * Scalar login fields. Empty strings, 0 and false count as absent and are dropped on write.
     */
    public static final class VerifyCodeData extends MessageNano {

        public String userKey;
        public String sessionId;
        public int accountStatus;
        public boolean isNewUser;
        public String freezeContent;

        public VerifyCodeData() {
            clear();
        }

        public VerifyCodeData clear() {
            userKey = "";
            sessionId = "";
            accountStatus = 0;
            isNewUser = false;
            freezeContent = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.userKey.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.userKey);
            // A string costs its tag byte, a length varint and its UTF-8 bytes: a 32-character
            // ASCII session id adds 1 + 1 + 32 = 34.
            if (!this.sessionId.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.sessionId);
            if (this.accountStatus != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, this.accountStatus);
            if (this.isNewUser) size += CodedOutputByteBufferNano.computeBoolSize(4, this.isNewUser);
            if (!this.freezeContent.equals("")) size += CodedOutputByteBufferNano.computeStringSize(5, this.freezeContent);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.userKey.equals("")) output.writeString(1, this.userKey);
            if (!this.sessionId.equals("")) output.writeString(2, this.sessionId);
            // accountStatus is written as a signed int32 varint, so a negative status takes ten
            // bytes after the tag.
            if (this.accountStatus != 0) output.writeInt32(3, this.accountStatus);
            if (this.isNewUser) output.writeBool(4, this.isNewUser);
            if (!this.freezeContent.equals("")) output.writeString(5, this.freezeContent);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public VerifyCodeData readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.userKey = input.readString();
                        break;
                    case 18:
                        this.sessionId = input.readString();
                        break;
                    // Tag 24 is field 3 as a varint and 32 is field 4. Tags 10, 18 and 42 are the
                    // length-delimited string fields 1, 2 and 5. A repeated tag overwrites the
                    // earlier value.
                    case 24:
                        this.accountStatus = input.readInt32();
                        break;
                    case 32:
                        this.isNewUser = input.readBool();
                        break;
                    case 42:
                        this.freezeContent = input.readString();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }
    }
}
