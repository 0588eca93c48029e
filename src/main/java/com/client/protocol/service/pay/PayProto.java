/*
 * Defines a pay order and its two nested payment payloads as protobuf nano messages, with the
 * size, write and read steps coded by hand in each class. A PayOrder holds an optional alipayInfo,
 * an optional wxPayInfo and an order-number string. Writing walks the fields in number order and
 * skips any field left at its cleared value. Reading loops over tags until the input ends and
 * fills each field as it arrives. computeSerializedSize and writeTo must skip exactly the same
 * fields, or the length prefix a parent writes will not match the bytes that follow.
 */
package com.client.protocol.service.pay;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Pay order messages.
 */
public interface PayProto {

    /**
     * Both nested payloads may be set at once and nothing here makes them exclusive, so a reader
     * has to check which of them is non-null.
     */
    public static final class PayOrder extends MessageNano {

        public AlipayInfo alipayInfo;
        public WxPayInfo wxPayInfo;
        public String internalOrderNumber;

        public PayOrder() {
            clear();
        }

        /**
         * Puts every field back to the value that writeTo treats as absent. It sets cachedSize to
         * -1 so the next size request recomputes rather than reusing a stale total, and it returns
         * this so the call can be chained.
         */
        public PayOrder clear() {
            alipayInfo = null;
            wxPayInfo = null;
            internalOrderNumber = "";
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Adds a field's tag, length prefix and bytes only when writeTo would emit that field,
            // so the total equals the bytes written.
            int size = super.computeSerializedSize();
            if (this.alipayInfo != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.alipayInfo);
            if (this.wxPayInfo != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.wxPayInfo);
            if (!this.internalOrderNumber.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, this.internalOrderNumber);
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields go out in ascending number, 1 to 3. A null message or an unset string writes
            // nothing, so a freshly cleared order serializes to zero bytes.
            if (this.alipayInfo != null) output.writeMessage(1, this.alipayInfo);
            if (this.wxPayInfo != null) output.writeMessage(2, this.wxPayInfo);
            if (!this.internalOrderNumber.equals("")) output.writeString(3, this.internalOrderNumber);
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Nothing is cleared first: fields already set stay unless the input replaces them,
            // and nested messages are merged into.
            return readFrom(input);
        }

        public PayOrder readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is the field number shifted left three bits plus the wire type, and type 2
                // marks a length-delimited value, so field 1 gives 10, field 2 gives 18 and field
                // 3 gives 26. readTag returns 0 once the input is exhausted, which ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // An existing alipayInfo is reused rather than replaced, so a second
                        // occurrence of field 1 merges into the first. readMessage reads the
                        // length prefix and parses only that many bytes into the nested message.
                        if (this.alipayInfo == null) this.alipayInfo = new AlipayInfo();
                        input.readMessage(this.alipayInfo);
                        break;
                    case 18:
                        if (this.wxPayInfo == null) this.wxPayInfo = new WxPayInfo();
                        input.readMessage(this.wxPayInfo);
                        break;
                    case 26:
                        // A repeated field 3 overwrites the earlier value, so the last one read
                        // wins.
                        this.internalOrderNumber = input.readString();
                        break;
                    default:
                        // Unknown field numbers, and known numbers sent with another wire type,
                        // are skipped so the rest can still be read. parseUnknownField returns
                        // false only on an end-group tag, which ends this message.
                        if (WireFormatNano.parseUnknownField(input, tag)) break;
                        return this;
                }
            }
        }

        /**
         * Carries a single string, orderInfo, as field 1, written only when it is set.
         */
        public static final class AlipayInfo extends MessageNano {

            public String orderInfo;

            public AlipayInfo() {
                clear();
            }

            public AlipayInfo clear() {
                orderInfo = "";
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.orderInfo.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.orderInfo);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (!this.orderInfo.equals("")) output.writeString(1, this.orderInfo);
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
                            // Tag 10 is field 1, length-delimited; any other tag falls through to
                            // the skip branch.
                            this.orderInfo = input.readString();
                            break;
                        default:
                            if (WireFormatNano.parseUnknownField(input, tag)) break;
                            return this;
                    }
                }
            }
        }

        /**
         * Holds seven string fields numbered 1 to 7, each written only when set and read back from
         * its matching tag.
         */
        public static final class WxPayInfo extends MessageNano {

            public String appId;
            public String partnerId;
            public String prepayId;
            public String nonceStr;
            public String timeStamp;
            public String packageValue;
            public String sign;

            public WxPayInfo() {
                clear();
            }

            public WxPayInfo clear() {
                appId = "";
                partnerId = "";
                prepayId = "";
                nonceStr = "";
                timeStamp = "";
                packageValue = "";
                sign = "";
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.appId.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.appId);
                if (!this.partnerId.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.partnerId);
                if (!this.prepayId.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, this.prepayId);
                if (!this.nonceStr.equals("")) size += CodedOutputByteBufferNano.computeStringSize(4, this.nonceStr);
                if (!this.timeStamp.equals("")) size += CodedOutputByteBufferNano.computeStringSize(5, this.timeStamp);
                if (!this.packageValue.equals("")) size += CodedOutputByteBufferNano.computeStringSize(6, this.packageValue);
                if (!this.sign.equals("")) size += CodedOutputByteBufferNano.computeStringSize(7, this.sign);
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (!this.appId.equals("")) output.writeString(1, this.appId);
                if (!this.partnerId.equals("")) output.writeString(2, this.partnerId);
                if (!this.prepayId.equals("")) output.writeString(3, this.prepayId);
                if (!this.nonceStr.equals("")) output.writeString(4, this.nonceStr);
                if (!this.timeStamp.equals("")) output.writeString(5, this.timeStamp);
                if (!this.packageValue.equals("")) output.writeString(6, this.packageValue);
                if (!this.sign.equals("")) output.writeString(7, this.sign);
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return readFrom(input);
            }

            public WxPayInfo readFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Tags step by 8 because the field number sits above three wire-type bits:
                        // field 4 is 4×8+2 = 34 and field 7 is 7×8+2 = 58.
                        case 10:
                            this.appId = input.readString();
                            break;
                        case 18:
                            this.partnerId = input.readString();
                            break;
                        case 26:
                            this.prepayId = input.readString();
                            break;
                        case 34:
                            this.nonceStr = input.readString();
                            break;
                        case 42:
                            this.timeStamp = input.readString();
                            break;
                        case 50:
                            this.packageValue = input.readString();
                            break;
                        case 58:
                            this.sign = input.readString();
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
