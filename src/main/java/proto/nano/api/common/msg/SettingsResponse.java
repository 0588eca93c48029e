/*
 * Holds a two-part message, an optional header and an optional AccountInfo body, and converts it
 * to and from the protobuf wire format with the nano runtime. Each message class here runs the
 * same cycle. clear sets defaults, and computeSerializedSize and writeTo walk the fields in the
 * same order under the same skip conditions. readFrom loops over tags until the input ends.
 * AccountInfo nests UpgradeInfo, Platform and Alipay plus a repeated MallProps list, and reads
 * each through its own readFrom when its tag appears. parseFrom handles a whole byte array; the
 * other reads run on an existing instance and merge into it.
 */
package proto.nano.api.common.msg;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Response 13002: the account info at startup.
 */
public final class SettingsResponse extends MessageNano {

    /**
     * Field 1, length-delimited; stays null until set or until tag 10 is read, and while null it
     * is left out of the output entirely.
     */
    public app.net.common.Header2 header;
    /**
     * Field 2; read into an existing AccountInfo when one is set, so a second occurrence on the
     * wire merges into the first instead of replacing it.
     */
    public AccountInfo data;

    public SettingsResponse() {
        // Running clear here gives a new instance and a cleared one identical defaults.
        clear();
    }

    public SettingsResponse clear() {
        header = null;
        data = null;
        // -1 marks the cached size as stale, so the next size request recomputes it instead of
        // reusing a value from before the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        // The size must count exactly the bytes writeTo emits, because an enclosing message writes
        // it as this message's length prefix. A field added to one method needs the same condition
        // in the other.
        int size = super.computeSerializedSize();
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        if (this.data != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.data);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Fields go out in ascending field-number order under the same null checks the size uses.
        if (this.header != null) output.writeMessage(1, this.header);
        if (this.data != null) output.writeMessage(2, this.data);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Delegates to the typed readFrom, which returns this class without a cast.
        return readFrom(input);
    }

    public SettingsResponse readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag packs field number and wire type as (field << 3) | type: 10 is field 1 and 18
            // is field 2, both type 2 (length-delimited). readTag returns 0 at the end of the
            // input, which ends the loop.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    if (this.header == null) this.header = new app.net.common.Header2();
                    input.readMessage(this.header);
                    break;
                case 18:
                    if (this.data == null) this.data = new AccountInfo();
                    input.readMessage(this.data);
                    break;
                default:
                    // Any other tag is skipped; parseUnknownField returns false only for an
                    // end-group tag, which closes the enclosing message. Skipped fields are not
                    // stored, so writeTo does not emit them again.
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    public static SettingsResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Merges into a fresh instance; malformed or truncated bytes raise
        // InvalidProtocolBufferNanoException instead of returning a message.
        return MessageNano.mergeFrom(new SettingsResponse(), data);
    }

    /**
     * Fields 1 to 9: a repeated MallProps list, strings and int32 values, and three optional
     * nested messages at 4 to 6. Scalars default to 0 or the empty string and are omitted at those
     * values, so a zero or empty value reads back the same as an absent one.
     */
    public static final class AccountInfo extends MessageNano {

        public proto.mall.api.model.MallProps[] superShowInfo;
        public String userKey;
        public int mallVersion;
        public UpgradeInfo upgradeInfo;
        public Platform platform;
        public Alipay alipay;
        public int status;
        public int openState;
        public String configValue;

        public AccountInfo() {
            clear();
        }

        public AccountInfo clear() {
            // The shared empty array lets the size and write loops run on a fresh instance;
            // readFrom builds a new array rather than writing into it.
            superShowInfo = proto.mall.api.model.MallProps.emptyArray();
            userKey = "";
            mallVersion = 0;
            upgradeInfo = null;
            platform = null;
            alipay = null;
            status = 0;
            openState = 0;
            configValue = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each non-null element adds its own tag and length prefix; null entries are skipped
            // here and in writeTo alike, so they vanish on a round trip.
            if (this.superShowInfo != null) for (proto.mall.api.model.MallProps e : this.superShowInfo) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(1, e);
            if (!this.userKey.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.userKey);
            // int32 values are varint-encoded, so the size depends on the value: a negative value
            // takes ten bytes plus the tag.
            if (this.mallVersion != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, this.mallVersion);
            if (this.upgradeInfo != null) size += CodedOutputByteBufferNano.computeMessageSize(4, this.upgradeInfo);
            if (this.platform != null) size += CodedOutputByteBufferNano.computeMessageSize(5, this.platform);
            if (this.alipay != null) size += CodedOutputByteBufferNano.computeMessageSize(6, this.alipay);
            if (this.status != 0) size += CodedOutputByteBufferNano.computeInt32Size(7, this.status);
            if (this.openState != 0) size += CodedOutputByteBufferNano.computeInt32Size(8, this.openState);
            if (!this.configValue.equals("")) size += CodedOutputByteBufferNano.computeStringSize(9, this.configValue);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.superShowInfo != null) for (proto.mall.api.model.MallProps e : this.superShowInfo) if (e != null) output.writeMessage(1, e);
            if (!this.userKey.equals("")) output.writeString(2, this.userKey);
            if (this.mallVersion != 0) output.writeInt32(3, this.mallVersion);
            if (this.upgradeInfo != null) output.writeMessage(4, this.upgradeInfo);
            if (this.platform != null) output.writeMessage(5, this.platform);
            if (this.alipay != null) output.writeMessage(6, this.alipay);
            if (this.status != 0) output.writeInt32(7, this.status);
            if (this.openState != 0) output.writeInt32(8, this.openState);
            if (!this.configValue.equals("")) output.writeString(9, this.configValue);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public AccountInfo readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // getRepeatedFieldArrayLength counts how many tag-10 fields follow back to
                        // back, starting with the one just read, then rewinds the input. New
                        // elements are appended after existing ones. With 2 held and 3 on the
                        // wire, n is 3 and a has length 5. Indexes 0 and 1 are copied, 2 and 3 are
                        // read in the loop, and 4 is read after it.
                        int n = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.superShowInfo == null ? 0 : this.superShowInfo.length;
                        proto.mall.api.model.MallProps[] a = new proto.mall.api.model.MallProps[i + n];
                        if (i != 0) System.arraycopy(this.superShowInfo, 0, a, 0, i);
                        for (; i < a.length - 1; i++) {
                            a[i] = new proto.mall.api.model.MallProps();
                            input.readMessage(a[i]);
                            // Consumes the next tag 10 the count already saw, so the following
                            // readMessage starts at that element's length prefix.
                            input.readTag();
                        }
                        // The last element is read outside the loop so no tag is consumed after
                        // it; the outer readTag then sees whatever field follows the run.
                        a[i] = new proto.mall.api.model.MallProps();
                        input.readMessage(a[i]);
                        this.superShowInfo = a;
                        break;
                    }
                    case 18:
                        // A repeated scalar tag overwrites the earlier value, so the last one on
                        // the wire wins.
                        this.userKey = input.readString();
                        break;
                    case 24:
                        this.mallVersion = input.readInt32();
                        break;
                    case 34:
                        // Nested messages merge like the top-level ones: a second tag 34, 42 or 50
                        // adds to the same instance.
                        if (this.upgradeInfo == null) this.upgradeInfo = new UpgradeInfo();
                        input.readMessage(this.upgradeInfo);
                        break;
                    case 42:
                        if (this.platform == null) this.platform = new Platform();
                        input.readMessage(this.platform);
                        break;
                    case 50:
                        if (this.alipay == null) this.alipay = new Alipay();
                        input.readMessage(this.alipay);
                        break;
                    // Tags 56 and 64 are fields 7 and 8 with wire type 0 (varint).
                    case 56:
                        this.status = input.readInt32();
                        break;
                    case 64:
                        this.openState = input.readInt32();
                        break;
                    // Tag 74 is field 9, length-delimited.
                    case 74:
                        this.configValue = input.readString();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }

        /**
         * Three strings and one int32, each omitted from the output at its default of empty or 0.
         */
        public static final class UpgradeInfo extends MessageNano {

            public String version;
            public String content;
            public int type;
            public String downloadUrl;

            public UpgradeInfo() {
                clear();
            }

            public UpgradeInfo clear() {
                version = "";
                content = "";
                type = 0;
                downloadUrl = "";
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.version.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.version);
                if (!this.content.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.content);
                if (this.type != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, this.type);
                if (!this.downloadUrl.equals("")) size += CodedOutputByteBufferNano.computeStringSize(4, this.downloadUrl);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (!this.version.equals("")) output.writeString(1, this.version);
                if (!this.content.equals("")) output.writeString(2, this.content);
                if (this.type != 0) output.writeInt32(3, this.type);
                if (!this.downloadUrl.equals("")) output.writeString(4, this.downloadUrl);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            public UpgradeInfo readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    // Tags 10, 18 and 34 are fields 1, 2 and 4 as length-delimited strings; 24 is
                    // field 3 as a varint.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            this.version = input.readString();
                            break;
                        case 18:
                            this.content = input.readString();
                            break;
                        case 24:
                            this.type = input.readInt32();
                            break;
                        case 34:
                            this.downloadUrl = input.readString();
                            break;
                        default:
                            if (WireFormatNano.parseUnknownField(input, tag)) break;
                            return this;
                    }
                }
            }
        }

        /**
         * Three string fields numbered 1 to 3, each written only when non-empty; readFrom maps
         * tags 10, 18 and 26 to them.
         */
        public static final class Platform extends MessageNano {

            public String icon;
            public String price;
            public String qrCode;

            public Platform() {
                clear();
            }

            public Platform clear() {
                icon = "";
                price = "";
                qrCode = "";
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.icon.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.icon);
                if (!this.price.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.price);
                if (!this.qrCode.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, this.qrCode);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (!this.icon.equals("")) output.writeString(1, this.icon);
                if (!this.price.equals("")) output.writeString(2, this.price);
                if (!this.qrCode.equals("")) output.writeString(3, this.qrCode);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            public Platform readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            this.icon = input.readString();
                            break;
                        case 18:
                            this.price = input.readString();
                            break;
                        case 26:
                            this.qrCode = input.readString();
                            break;
                        default:
                            if (WireFormatNano.parseUnknownField(input, tag)) break;
                            return this;
                    }
                }
            }
        }

        /**
         * Two string fields laid out like the first two of Platform: tags 10 and 18, written only
         * when non-empty.
         */
        public static final class Alipay extends MessageNano {

            public String icon;
            public String price;

            public Alipay() {
                clear();
            }

            public Alipay clear() {
                icon = "";
                price = "";
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.icon.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.icon);
                if (!this.price.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.price);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (!this.icon.equals("")) output.writeString(1, this.icon);
                if (!this.price.equals("")) output.writeString(2, this.price);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            /**
             * As in the other loops, a repeated tag overwrites the string and a zero tag ends the
             * message.
             */
            public Alipay readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            this.icon = input.readString();
                            break;
                        case 18:
                            this.price = input.readString();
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
