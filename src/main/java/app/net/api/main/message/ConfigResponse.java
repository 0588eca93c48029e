/*
 * Wraps a Header2 and a NotificationProto.NotiListResponse body as fields 1 and 2 and converts
 * them to and from the wire format. parseFrom runs the bytes through readFrom on a new instance,
 * which hands field 2 to the body's own reader through readMessage. The size and write passes emit
 * only the non-null parts, in the same order.
 */
package app.net.api.main.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Response 10013: the notification list.
 */
public final class ConfigResponse extends MessageNano {

    public app.net.common.Header2 header;
    public app.net.message.NotificationProto.NotiListResponse body;

    public ConfigResponse() {
        clear();
    }

    public ConfigResponse clear() {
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

    public ConfigResponse readFrom(CodedInputByteBufferNano input) throws IOException {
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
                    // The body is created the first time field 2 appears and is merged into after
                    // that, so two field 2 records combine.
                    if (this.body == null) this.body = new app.net.message.NotificationProto.NotiListResponse();
                    input.readMessage(this.body);
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }

    /**
     * Returns a fully parsed instance or throws InvalidProtocolBufferNanoException. An empty array
     * yields an instance with both fields null.
     */
    public static ConfigResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ConfigResponse(), data);
    }
}
