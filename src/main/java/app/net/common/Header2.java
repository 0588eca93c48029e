/*
 * Holds an integer code and a text message and moves them to and from the protobuf nano wire
 * format. clear sets the defaults, computeSerializedSize and writeTo skip any field still at its
 * default, and readFrom fills the fields from tagged input until the input ends or an end-group
 * tag appears.
 */
package app.net.common;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Response header, field 1 of every response: code 0 is success, message tells why not.
 */
public final class Header2 extends MessageNano {

    public int code;
    public String message;

    public Header2() {
        clear();
    }

    public Header2 clear() {
        code = 0;
        message = "";
        // -1 marks the cached size as stale, so the next size query recomputes it instead of
        // reusing a figure from before the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.code != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
        if (!this.message.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.code != 0) output.writeInt32(1, this.code);
        if (!this.message.equals("")) output.writeString(2, this.message);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    public Header2 readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 with wire type 0 (1 << 3 | 0), a varint, and tag 18 below is
                // field 2 with wire type 2 (2 << 3 | 2), a length-prefixed string.
                case 8:
                    this.code = input.readInt32();
                    break;
                case 18:
                    this.message = input.readString();
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }
}
