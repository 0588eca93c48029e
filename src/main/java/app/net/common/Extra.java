package app.net.common;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The user's extra profile details, next to Item.
 */
public final class Extra extends MessageNano {

    public int height;
    public int figure;
    public int blood;
    public int smoking;
    public int drinking;
    public int liveType;
    public int level;
    public String roomId;
    public String tagColor;
    public String barrageHint;
    public String inviteCode;

    public Extra() {
        clear();
    }

    public Extra clear() {
        height = 0;
        figure = 0;
        blood = 0;
        smoking = 0;
        drinking = 0;
        liveType = 0;
        level = 0;
        roomId = "";
        tagColor = "";
        barrageHint = "";
        inviteCode = "";
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.height != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.height);
        if (this.figure != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, this.figure);
        if (this.blood != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, this.blood);
        if (this.smoking != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, this.smoking);
        if (this.drinking != 0) size += CodedOutputByteBufferNano.computeInt32Size(5, this.drinking);
        if (this.liveType != 0) size += CodedOutputByteBufferNano.computeInt32Size(6, this.liveType);
        if (this.level != 0) size += CodedOutputByteBufferNano.computeInt32Size(7, this.level);
        if (!this.roomId.equals("")) size += CodedOutputByteBufferNano.computeStringSize(8, this.roomId);
        if (!this.tagColor.equals("")) size += CodedOutputByteBufferNano.computeStringSize(9, this.tagColor);
        if (!this.barrageHint.equals("")) size += CodedOutputByteBufferNano.computeStringSize(10, this.barrageHint);
        if (!this.inviteCode.equals("")) size += CodedOutputByteBufferNano.computeStringSize(11, this.inviteCode);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.height != 0) output.writeInt32(1, this.height);
        if (this.figure != 0) output.writeInt32(2, this.figure);
        if (this.blood != 0) output.writeInt32(3, this.blood);
        if (this.smoking != 0) output.writeInt32(4, this.smoking);
        if (this.drinking != 0) output.writeInt32(5, this.drinking);
        if (this.liveType != 0) output.writeInt32(6, this.liveType);
        if (this.level != 0) output.writeInt32(7, this.level);
        if (!this.roomId.equals("")) output.writeString(8, this.roomId);
        if (!this.tagColor.equals("")) output.writeString(9, this.tagColor);
        if (!this.barrageHint.equals("")) output.writeString(10, this.barrageHint);
        if (!this.inviteCode.equals("")) output.writeString(11, this.inviteCode);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    public Extra readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.height = input.readInt32();
                    break;
                case 16:
                    this.figure = input.readInt32();
                    break;
                case 24:
                    this.blood = input.readInt32();
                    break;
                case 32:
                    this.smoking = input.readInt32();
                    break;
                case 40:
                    this.drinking = input.readInt32();
                    break;
                case 48:
                    this.liveType = input.readInt32();
                    break;
                case 56:
                    this.level = input.readInt32();
                    break;
                case 66:
                    this.roomId = input.readString();
                    break;
                case 74:
                    this.tagColor = input.readString();
                    break;
                case 82:
                    this.barrageHint = input.readString();
                    break;
                case 90:
                    this.inviteCode = input.readString();
                    break;
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }
}
