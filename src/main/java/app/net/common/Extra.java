/*
 * Serializes and parses a flat profile record of 21 fields: seven int32 attributes, four strings,
 * then ten int32 prices and flags, numbered 1 to 21 in declaration order. Every field treats 0 or
 * the empty string as unset and leaves it out of both the size and write passes. Those two passes
 * must test identical conditions so that the computed size matches the bytes written. readFrom
 * dispatches on tags, overwrites each scalar with the last value seen and skips unknown fields, so
 * records with extra field numbers still parse.
 */
package app.net.common;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The user's extra profile details, next to Item. The own profile (10004) also carries the account's candy prices
 * and its flags (VIP and candy pay on sale, user type, care ranking).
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
    public int chatPrice;
    public int originalPrice;
    public int discountPrice;
    public int thanksChatPrice;
    public int highScorePrice;
    public int testPrice;
    public int vipPayEnabled;
    public int pricePayEnabled;
    public int userType;
    public int careUserFlag;

    public Extra() {
        clear();
    }

    /**
     * Resets all 21 fields to their defaults, so a cleared record serializes to zero bytes.
     */
    public Extra clear() {
        height = 0;
        figure = 0;
        blood = 0;
        smoking = 0;
        drinking = 0;
        liveType = 0;
        level = 0;
        // The four strings must stay non-null, because both passes call equals on them.
        roomId = "";
        tagColor = "";
        barrageHint = "";
        inviteCode = "";
        chatPrice = 0;
        originalPrice = 0;
        discountPrice = 0;
        thanksChatPrice = 0;
        highScorePrice = 0;
        testPrice = 0;
        vipPayEnabled = 0;
        pricePayEnabled = 0;
        userType = 0;
        careUserFlag = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A set int32 costs one tag byte plus its varint: height 170 takes 1 + 2 = 3 bytes, and
        // any negative value takes 1 + 10.
        if (this.height != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.height);
        if (this.figure != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, this.figure);
        if (this.blood != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, this.blood);
        if (this.smoking != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, this.smoking);
        if (this.drinking != 0) size += CodedOutputByteBufferNano.computeInt32Size(5, this.drinking);
        if (this.liveType != 0) size += CodedOutputByteBufferNano.computeInt32Size(6, this.liveType);
        if (this.level != 0) size += CodedOutputByteBufferNano.computeInt32Size(7, this.level);
        if (!this.roomId.equals("")) size += CodedOutputByteBufferNano.computeStringSize(8, this.roomId);
        if (!this.tagColor.equals("")) size += CodedOutputByteBufferNano.computeStringSize(9, this.tagColor);
        // A string costs its tag, a length varint and its UTF-8 bytes: a three-character ASCII
        // value takes 1 + 1 + 3 = 5.
        if (!this.barrageHint.equals("")) size += CodedOutputByteBufferNano.computeStringSize(10, this.barrageHint);
        if (!this.inviteCode.equals("")) size += CodedOutputByteBufferNano.computeStringSize(11, this.inviteCode);
        if (this.chatPrice != 0) size += CodedOutputByteBufferNano.computeInt32Size(12, this.chatPrice);
        if (this.originalPrice != 0) size += CodedOutputByteBufferNano.computeInt32Size(13, this.originalPrice);
        if (this.discountPrice != 0) size += CodedOutputByteBufferNano.computeInt32Size(14, this.discountPrice);
        if (this.thanksChatPrice != 0) size += CodedOutputByteBufferNano.computeInt32Size(15, this.thanksChatPrice);
        // From field 16 on, the tag no longer fits in one byte: 16 << 3 = 128 needs a two-byte
        // varint, so highScorePrice 50 costs 2 + 1 = 3 bytes.
        if (this.highScorePrice != 0) size += CodedOutputByteBufferNano.computeInt32Size(16, this.highScorePrice);
        if (this.testPrice != 0) size += CodedOutputByteBufferNano.computeInt32Size(17, this.testPrice);
        if (this.vipPayEnabled != 0) size += CodedOutputByteBufferNano.computeInt32Size(18, this.vipPayEnabled);
        if (this.pricePayEnabled != 0) size += CodedOutputByteBufferNano.computeInt32Size(19, this.pricePayEnabled);
        if (this.userType != 0) size += CodedOutputByteBufferNano.computeInt32Size(20, this.userType);
        if (this.careUserFlag != 0) size += CodedOutputByteBufferNano.computeInt32Size(21, this.careUserFlag);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Writes in field-number order and tests each field exactly as the size pass does. Adding
        // a field means changing clear, both passes and readFrom together.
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
        if (this.chatPrice != 0) output.writeInt32(12, this.chatPrice);
        if (this.originalPrice != 0) output.writeInt32(13, this.originalPrice);
        if (this.discountPrice != 0) output.writeInt32(14, this.discountPrice);
        if (this.thanksChatPrice != 0) output.writeInt32(15, this.thanksChatPrice);
        if (this.highScorePrice != 0) output.writeInt32(16, this.highScorePrice);
        if (this.testPrice != 0) output.writeInt32(17, this.testPrice);
        if (this.vipPayEnabled != 0) output.writeInt32(18, this.vipPayEnabled);
        if (this.pricePayEnabled != 0) output.writeInt32(19, this.pricePayEnabled);
        if (this.userType != 0) output.writeInt32(20, this.userType);
        if (this.careUserFlag != 0) output.writeInt32(21, this.careUserFlag);
        super.writeTo(output);
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    /**
     * Fields that arrive out of order are still placed correctly, because each case assigns by tag
     * and not by position.
     */
    public Extra readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag of 0 means the input is exhausted and ends the loop.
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
                // Tags 66, 74, 82 and 90 are fields 8 to 11 with wire type 2 (8 << 3 | 2 = 66).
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
                case 96:
                    this.chatPrice = input.readInt32();
                    break;
                case 104:
                    this.originalPrice = input.readInt32();
                    break;
                case 112:
                    this.discountPrice = input.readInt32();
                    break;
                case 120:
                    this.thanksChatPrice = input.readInt32();
                    break;
                // Tags 128 to 168 are fields 16 to 21 as varints. readTag returns the whole
                // decoded int, so the switch matches these two-byte tags directly.
                case 128:
                    this.highScorePrice = input.readInt32();
                    break;
                case 136:
                    this.testPrice = input.readInt32();
                    break;
                case 144:
                    // The flag fields are plain int32, so any nonzero value is kept exactly as
                    // sent and is not narrowed to 0 or 1.
                    this.vipPayEnabled = input.readInt32();
                    break;
                case 152:
                    this.pricePayEnabled = input.readInt32();
                    break;
                case 160:
                    this.userType = input.readInt32();
                    break;
                case 168:
                    this.careUserFlag = input.readInt32();
                    break;
                default:
                    // Unknown fields are skipped. Only an end-group tag makes parseUnknownField
                    // return false, which ends this record early.
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }
}
