/*
 * Holds the fields sent ahead of every request body and maps them to protobuf fields 1 to 7. These
 * are the session and user strings, the command, release and platform values, the channel, and the
 * error code. Requests embed it as their field 1 and size it through computeSerializedSize, which
 * must agree with writeTo; both skip empty strings and zero integers. readFrom fills fields by tag
 * in whatever order they arrive and stops at end of input.
 */
package com.client.protocol.common;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request header, field 1 of every request. code is the error code the client leaves here when a send fails.
 */
public final class Header extends MessageNano {

    public String session;
    public String userKey;
    public int cmdId;
    public int release;
    public int platform;
    public String channel;
    public int code;

    public Header() {
        clear();
    }

    public Header clear() {
        session = "";
        userKey = "";
        cmdId = 0;
        release = 0;
        platform = 0;
        channel = "";
        code = 0;
        // Resetting the cached size makes a reused header recompute its length, which the
        // enclosing request needs for its length prefix.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!this.session.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.session);
        if (!this.userKey.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.userKey);
        // Zero integers are omitted, so a cmdId, release or platform of 0 reads back the same as
        // one never set.
        if (this.cmdId != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, this.cmdId);
        if (this.release != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, this.release);
        if (this.platform != 0) size += CodedOutputByteBufferNano.computeInt32Size(5, this.platform);
        if (!this.channel.equals("")) size += CodedOutputByteBufferNano.computeStringSize(6, this.channel);
        if (this.code != 0) size += CodedOutputByteBufferNano.computeInt32Size(7, this.code);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.session.equals("")) output.writeString(1, this.session);
        if (!this.userKey.equals("")) output.writeString(2, this.userKey);
        if (this.cmdId != 0) output.writeInt32(3, this.cmdId);
        if (this.release != 0) output.writeInt32(4, this.release);
        if (this.platform != 0) output.writeInt32(5, this.platform);
        if (!this.channel.equals("")) output.writeString(6, this.channel);
        if (this.code != 0) output.writeInt32(7, this.code);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    public Header readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.session = input.readString();
                    break;
                case 18:
                    this.userKey = input.readString();
                    break;
                // Varint fields 3, 4, 5 and 7 have tags 24, 32, 40 and 56 (field << 3); strings 1,
                // 2 and 6 use 10, 18 and 50.
                case 24:
                    this.cmdId = input.readInt32();
                    break;
                case 32:
                    this.release = input.readInt32();
                    break;
                case 40:
                    this.platform = input.readInt32();
                    break;
                case 50:
                    this.channel = input.readString();
                    break;
                case 56:
                    this.code = input.readInt32();
                    break;
                default:
                    // Skips and discards fields it does not know; a false result, for an end-group
                    // tag, ends the read early.
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }
}
