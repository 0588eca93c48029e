/*
 * Defines a request message made of a header and a nested Params body, plus the AlipayInfo and
 * Settings messages that Params can carry, and converts them to and from the protobuf wire format.
 * To serialise, computeSerializedSize runs and then writeTo, and both must skip the same unset
 * fields; to parse, mergeFrom hands off to readFrom. Nested messages are written only when
 * non-null, and on read an existing nested object is merged into rather than replaced. Nothing
 * here checks that actionType matches which of alipayInfo or settings is set, so both, either or
 * neither may be present.
 */
package proto.nano.api.account.msg;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request 12004: an alipay result (action 1) or a setting (action 2).
 */
public final class AccountRequest extends MessageNano {

    /**
     * The Header type is defined elsewhere; null leaves field 1 out of the encoding.
     */
    public com.client.protocol.common.Header header;
    public Params body;

    public AccountRequest() {
        clear();
    }

    /**
     * Sets the nested messages to null instead of clearing them in place, so objects handed out
     * earlier are left as they were; cachedSize -1 forces a fresh size count.
     */
    public AccountRequest clear() {
        header = null;
        body = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A nested message costs its tag, a varint length prefix and its own size, so a non-null
        // but empty body still costs 2 bytes: the tag plus a zero length.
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
     * Tags 10 and 18 are fields 1 and 2, both length-delimited. If a field appears twice, the
     * second occurrence is merged into the object built from the first.
     */
    public AccountRequest readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Created only when the field is present, so input without a header leaves
                    // header null; an existing header is reused, so values set before parsing
                    // remain unless the input overwrites them.
                    if (this.header == null) this.header = new com.client.protocol.common.Header();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.body == null) this.body = new Params();
                    input.readMessage(this.body);
                    break;
                // Unknown fields are skipped and not stored, so writeTo never writes them out
                // again.
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * Request body: an action number in field 1 plus optional alipayInfo in field 2 and settings
     * in field 3.
     */
    public static final class Params extends MessageNano {

        public int actionType;
        public AlipayInfo alipayInfo;
        public Settings settings;

        public Params() {
            clear();
        }

        public Params clear() {
            actionType = 0;
            alipayInfo = null;
            settings = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // actionType 0 is never written, so on the receiving side 0 and absent look the same.
            if (this.actionType != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.actionType);
            if (this.alipayInfo != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.alipayInfo);
            if (this.settings != null) size += CodedOutputByteBufferNano.computeMessageSize(3, this.settings);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.actionType != 0) output.writeInt32(1, this.actionType);
            if (this.alipayInfo != null) output.writeMessage(2, this.alipayInfo);
            if (this.settings != null) output.writeMessage(3, this.settings);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        /**
         * Tag 8 is field 1 as a varint; 18 and 26 are fields 2 and 3, length-delimited.
         */
        public Params readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.actionType = input.readInt32();
                        break;
                    case 18:
                        if (this.alipayInfo == null) this.alipayInfo = new AlipayInfo();
                        input.readMessage(this.alipayInfo);
                        break;
                    case 26:
                        if (this.settings == null) this.settings = new Settings();
                        input.readMessage(this.settings);
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }

        /**
         * Two strings in fields 1 and 2; neither may be set to null, since equals is called on
         * both when sizing and writing.
         */
        public static final class AlipayInfo extends MessageNano {

            public String result;
            public String resultStatus;

            public AlipayInfo() {
                clear();
            }

            public AlipayInfo clear() {
                result = "";
                resultStatus = "";
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // Empty strings are left out, so an empty result and a missing one decode the same
                // way.
                if (!this.result.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.result);
                if (!this.resultStatus.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.resultStatus);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (!this.result.equals("")) output.writeString(1, this.result);
                if (!this.resultStatus.equals("")) output.writeString(2, this.resultStatus);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            public AlipayInfo readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            this.result = input.readString();
                            break;
                        case 18:
                            this.resultStatus = input.readString();
                            break;
                        default:
                            if (WireFormatNano.parseUnknownField(input, tag)) break;
                            return this;
                    }
                }
            }
        }

        /**
         * Wraps a single string in field 1, which is left out when empty.
         */
        public static final class Settings extends MessageNano {

            public String value;

            public Settings() {
                clear();
            }

            public Settings clear() {
                value = "";
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.value.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.value);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (!this.value.equals("")) output.writeString(1, this.value);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            public Settings readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            this.value = input.readString();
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
