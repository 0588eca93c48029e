/*
 * Decodes the reply to a purchase request, which holds an optional common header (field 1) and an
 * optional pay order (field 2) laid out by the pay protocol classes. parseFrom is the usual entry
 * point and fills a fresh instance through readFrom. writeTo and computeSerializedSize mirror each
 * other, so the instance can also be re-encoded. Both submessages stay null when absent from the
 * input, so callers must check them before use.
 */
package app.net.proto.detail.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Response 12003: the pay order for a purchase.
 */
public final class ItemActionResponse extends MessageNano {

    public app.net.common.Header2 header;
    public com.client.protocol.service.pay.PayProto.PayOrder payload;

    public ItemActionResponse() {
        clear();
    }

    public ItemActionResponse clear() {
        header = null;
        payload = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.header != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        // A null payload adds nothing here, matching writeTo, which skips it too.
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

    public ItemActionResponse readFrom(CodedInputByteBufferNano input) throws IOException {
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
                    // Created on first sight and merged into on any later field-2 occurrence.
                    if (this.payload == null) this.payload = new com.client.protocol.service.pay.PayProto.PayOrder();
                    input.readMessage(this.payload);
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    public static ItemActionResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Throws InvalidProtocolBufferNanoException on malformed or truncated bytes; an empty
        // array yields an instance with both fields null.
        return MessageNano.mergeFrom(new ItemActionResponse(), data);
    }
}
