/*
 * Describes the other side of a conversation as five strings and one integer stage, encoded as
 * protobuf fields 1 to 6. It is a plain nano message with no submessages, so reading, sizing and
 * writing are flat passes over the same six fields in field-number order. Empty strings and a zero
 * stage are treated as unset and never written, so they come back as the defaults set by clear.
 */
package app.net.social;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A conversation with another user.
 */
public final class Target extends MessageNano {

    public String avatarUrl;
    public String conversationId;
    public String userKey;
    public String userName;
    /**
     * stage is an int32 varint on the wire; a zero stage is indistinguishable from an absent one.
     */
    public int stage;
    /**
     * Held and sent as a string; nothing here parses it as a number.
     */
    public String similarity;

    public Target() {
        clear();
    }

    public Target clear() {
        avatarUrl = "";
        conversationId = "";
        userKey = "";
        userName = "";
        stage = 0;
        similarity = "";
        // Resetting the cached size makes the next size query recompute from the current fields.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!this.avatarUrl.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.avatarUrl);
        if (!this.conversationId.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.conversationId);
        if (!this.userKey.equals("")) size += CodedOutputByteBufferNano.computeStringSize(3, this.userKey);
        if (!this.userName.equals("")) size += CodedOutputByteBufferNano.computeStringSize(4, this.userName);
        if (this.stage != 0) size += CodedOutputByteBufferNano.computeInt32Size(5, this.stage);
        if (!this.similarity.equals("")) size += CodedOutputByteBufferNano.computeStringSize(6, this.similarity);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.avatarUrl.equals("")) output.writeString(1, this.avatarUrl);
        if (!this.conversationId.equals("")) output.writeString(2, this.conversationId);
        if (!this.userKey.equals("")) output.writeString(3, this.userKey);
        if (!this.userName.equals("")) output.writeString(4, this.userName);
        if (this.stage != 0) output.writeInt32(5, this.stage);
        if (!this.similarity.equals("")) output.writeString(6, this.similarity);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    public Target readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.avatarUrl = input.readString();
                    break;
                case 18:
                    this.conversationId = input.readString();
                    break;
                case 26:
                    this.userKey = input.readString();
                    break;
                case 34:
                    this.userName = input.readString();
                    break;
                // Tag 40 is field 5 as a varint (5 << 3); the string fields use tags 8n + 2, for
                // example 50 for field 6.
                case 40:
                    this.stage = input.readInt32();
                    break;
                case 50:
                    this.similarity = input.readString();
                    break;
                default:
                    // Unrecognised fields are skipped, so a sender can add fields without breaking
                    // this reader, but they are lost if the object is re-encoded.
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }
}
