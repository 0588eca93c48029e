/*
 * Carries a flat profile record of strings, ints, longs, a string array and a float, and moves it
 * to and from the protobuf nano wire format. clear resets every field to its default.
 * computeSerializedSize and writeTo walk the fields in the same ascending field order and skip any
 * field at its default, so a record read back matches the one written. readFrom loops over tags,
 * fills each known field, appends repeated avator entries and skips unknown fields. The shared
 * empty array lets callers build Item arrays without allocating a new empty one each time.
 */
package app.net.common;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A user card/profile; field numbers 1-3, 6-9, 11, 16, 17 and 21 follow the order of the project's own minified copy.
 */
public final class Item extends MessageNano {

    /**
     * A single zero-length array shared by every caller. It is volatile so that the double-checked
     * locking below publishes a fully built array to other threads.
     */
    private static volatile Item[] _emptyArray;

    /**
     * Builds the array on first use only, then returns the same instance on every later call.
     */
    public static Item[] emptyArray() {
        // The first check skips the lock once the array exists. The second check, made inside the
        // lock, stops two threads that both saw null from each creating an array.
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) _emptyArray = new Item[0];
            }
        }
        return _emptyArray;
    }

    /**
     * String fields default to "" and must stay non-null, because computeSerializedSize and
     * writeTo call equals on them.
     */
    public String userKey;
    public String nickname;
    public int gender;
    public int orientation;
    public int dateOfBirth;
    public String province;
    public String city;
    public int eduStatus;
    public int career;
    /**
     * Written as int64 field 10. A value of 0 is the default and is never put on the wire.
     */
    public long lastTime;
    /**
     * Repeated field 11. Each element becomes its own field-11 entry, in array order. A null array
     * writes nothing, and an empty array writes nothing either.
     */
    public String[] avator;
    public int currentPrice;
    public int originalPrice;
    public int accountStatus;
    public String countryCode;
    public String constellation;
    public int age;
    public String countryName;
    public int chatCount;
    public int vipLevel;
    public int industry;
    public int giftChatQuota;
    public int giftCount;
    public int vipGuardStatus;
    public int vipGuardTaxi;
    public int drawerBaowei;
    public int profileBlurred;
    public int networkType;
    public int vipCupidStatus;
    public int vipMallWealthStatus;
    public int vipAvatarFrames;
    public int vipMallloarStatus;
    public int vipBaoweiStatus;
    public int charmStatus;
    public int height;
    public int weight;
    public int chatCost;
    public int chatCostAlt;
    public int discountType;
    /** The own profile's photo review (0 under review, 1 passed, 2 failed), its start (ms) and the fail reasons. */
    public int verifyState;
    public long verifyStartTime;
    public String failReasons;
    /** The own charm tests: how many were taken (state), the latest one's status (source: 0 none, 1 on, 2 with its
     *  result) and its score. */
    public int state;
    public int source;
    /**
     * Written as field 55 with wire type 5, a fixed four-byte float rather than a varint.
     */
    public float charmScore;

    public Item() {
        clear();
    }

    /**
     * Used by the constructor and callable on a reused instance. It returns this so that calls can
     * be chained.
     */
    public Item clear() {
        userKey = "";
        nickname = "";
        gender = 0;
        orientation = 0;
        dateOfBirth = 0;
        province = "";
        city = "";
        eduStatus = 0;
        career = 0;
        lastTime = 0L;
        // An empty array rather than null, so loops over avator need no null case after a reset.
        avator = WireFormatNano.EMPTY_STRING_ARRAY;
        currentPrice = 0;
        originalPrice = 0;
        accountStatus = 0;
        countryCode = "";
        constellation = "";
        age = 0;
        countryName = "";
        chatCount = 0;
        vipLevel = 0;
        industry = 0;
        giftChatQuota = 0;
        giftCount = 0;
        vipGuardStatus = 0;
        vipGuardTaxi = 0;
        drawerBaowei = 0;
        profileBlurred = 0;
        networkType = 0;
        vipCupidStatus = 0;
        vipMallWealthStatus = 0;
        vipAvatarFrames = 0;
        vipMallloarStatus = 0;
        vipBaoweiStatus = 0;
        charmStatus = 0;
        height = 0;
        weight = 0;
        chatCost = 0;
        chatCostAlt = 0;
        discountType = 0;
        verifyState = 0;
        verifyStartTime = 0L;
        failReasons = "";
        state = 0;
        source = 0;
        charmScore = 0f;
        cachedSize = -1;
        return this;
    }

    /**
     * Adds tag plus payload bytes for each field that writeTo would emit. The conditions must
     * match writeTo exactly, since this total becomes the length prefix when an Item is nested in
     * another message.
     */
    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // For example, userKey "ab" costs 1 tag byte, 1 length byte and 2 data bytes, 4 bytes in
        // all.
        if (!this.userKey.equals("")) size += CodedOutputByteBufferNano.computeStringSize(1, this.userKey);
        if (!this.nickname.equals("")) size += CodedOutputByteBufferNano.computeStringSize(2, this.nickname);
        // A negative int32 is sign-extended to a 10-byte varint, so gender -1 costs 1 + 10 = 11
        // bytes, while gender 1 costs 2.
        if (this.gender != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, this.gender);
        if (this.orientation != 0) size += CodedOutputByteBufferNano.computeInt32Size(4, this.orientation);
        if (this.dateOfBirth != 0) size += CodedOutputByteBufferNano.computeInt32Size(5, this.dateOfBirth);
        if (!this.province.equals("")) size += CodedOutputByteBufferNano.computeStringSize(6, this.province);
        if (!this.city.equals("")) size += CodedOutputByteBufferNano.computeStringSize(7, this.city);
        if (this.eduStatus != 0) size += CodedOutputByteBufferNano.computeInt32Size(8, this.eduStatus);
        if (this.career != 0) size += CodedOutputByteBufferNano.computeInt32Size(9, this.career);
        if (this.lastTime != 0L) size += CodedOutputByteBufferNano.computeInt64Size(10, this.lastTime);
        // Each element is counted separately with its own tag, so three photos of 5 chars each
        // cost 3 × (1 + 1 + 5) = 21 bytes.
        if (this.avator != null) for (String e : this.avator) size += CodedOutputByteBufferNano.computeStringSize(11, e);
        if (this.currentPrice != 0) size += CodedOutputByteBufferNano.computeInt32Size(12, this.currentPrice);
        if (this.originalPrice != 0) size += CodedOutputByteBufferNano.computeInt32Size(13, this.originalPrice);
        if (this.accountStatus != 0) size += CodedOutputByteBufferNano.computeInt32Size(14, this.accountStatus);
        if (!this.countryCode.equals("")) size += CodedOutputByteBufferNano.computeStringSize(15, this.countryCode);
        // From field 16 upward the tag no longer fits in one varint byte: 16 << 3 | 2 = 130, which
        // is at least 128, so each of these fields carries a two-byte tag.
        if (!this.constellation.equals("")) size += CodedOutputByteBufferNano.computeStringSize(16, this.constellation);
        if (this.age != 0) size += CodedOutputByteBufferNano.computeInt32Size(17, this.age);
        if (!this.countryName.equals("")) size += CodedOutputByteBufferNano.computeStringSize(18, this.countryName);
        if (this.chatCount != 0) size += CodedOutputByteBufferNano.computeInt32Size(19, this.chatCount);
        if (this.vipLevel != 0) size += CodedOutputByteBufferNano.computeInt32Size(20, this.vipLevel);
        if (this.industry != 0) size += CodedOutputByteBufferNano.computeInt32Size(21, this.industry);
        if (this.giftChatQuota != 0) size += CodedOutputByteBufferNano.computeInt32Size(22, this.giftChatQuota);
        if (this.giftCount != 0) size += CodedOutputByteBufferNano.computeInt32Size(23, this.giftCount);
        if (this.vipGuardStatus != 0) size += CodedOutputByteBufferNano.computeInt32Size(24, this.vipGuardStatus);
        if (this.vipGuardTaxi != 0) size += CodedOutputByteBufferNano.computeInt32Size(25, this.vipGuardTaxi);
        if (this.drawerBaowei != 0) size += CodedOutputByteBufferNano.computeInt32Size(26, this.drawerBaowei);
        if (this.profileBlurred != 0) size += CodedOutputByteBufferNano.computeInt32Size(27, this.profileBlurred);
        if (this.networkType != 0) size += CodedOutputByteBufferNano.computeInt32Size(28, this.networkType);
        if (this.vipCupidStatus != 0) size += CodedOutputByteBufferNano.computeInt32Size(29, this.vipCupidStatus);
        if (this.vipMallWealthStatus != 0) size += CodedOutputByteBufferNano.computeInt32Size(30, this.vipMallWealthStatus);
        if (this.vipAvatarFrames != 0) size += CodedOutputByteBufferNano.computeInt32Size(31, this.vipAvatarFrames);
        if (this.vipMallloarStatus != 0) size += CodedOutputByteBufferNano.computeInt32Size(32, this.vipMallloarStatus);
        if (this.vipBaoweiStatus != 0) size += CodedOutputByteBufferNano.computeInt32Size(33, this.vipBaoweiStatus);
        if (this.charmStatus != 0) size += CodedOutputByteBufferNano.computeInt32Size(34, this.charmStatus);
        if (this.height != 0) size += CodedOutputByteBufferNano.computeInt32Size(35, this.height);
        if (this.weight != 0) size += CodedOutputByteBufferNano.computeInt32Size(36, this.weight);
        if (this.chatCost != 0) size += CodedOutputByteBufferNano.computeInt32Size(37, this.chatCost);
        if (this.chatCostAlt != 0) size += CodedOutputByteBufferNano.computeInt32Size(38, this.chatCostAlt);
        if (this.discountType != 0) size += CodedOutputByteBufferNano.computeInt32Size(39, this.discountType);
        // Field numbers jump from 39 to 50. Numbers 40 to 49 are neither written nor recognized
        // here; on input they reach the default branch and are skipped.
        if (this.verifyState != 0) size += CodedOutputByteBufferNano.computeInt32Size(50, this.verifyState);
        if (this.verifyStartTime != 0L) size += CodedOutputByteBufferNano.computeInt64Size(51, this.verifyStartTime);
        if (!this.failReasons.equals("")) size += CodedOutputByteBufferNano.computeStringSize(52, this.failReasons);
        if (this.state != 0) size += CodedOutputByteBufferNano.computeInt32Size(53, this.state);
        if (this.source != 0) size += CodedOutputByteBufferNano.computeInt32Size(54, this.source);
        // -0f compares equal to 0f, so it is not written and reads back as 0f. NaN compares
        // unequal, so it is written. A written score costs 2 tag bytes plus 4 data bytes.
        if (this.charmScore != 0f) size += CodedOutputByteBufferNano.computeFloatSize(55, this.charmScore);
        return size;
    }

    /**
     * Emits fields in the same order and under the same conditions as computeSerializedSize.
     * Changing one without the other would make a nested Item's length prefix disagree with its
     * bytes.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.userKey.equals("")) output.writeString(1, this.userKey);
        if (!this.nickname.equals("")) output.writeString(2, this.nickname);
        if (this.gender != 0) output.writeInt32(3, this.gender);
        if (this.orientation != 0) output.writeInt32(4, this.orientation);
        if (this.dateOfBirth != 0) output.writeInt32(5, this.dateOfBirth);
        if (!this.province.equals("")) output.writeString(6, this.province);
        if (!this.city.equals("")) output.writeString(7, this.city);
        if (this.eduStatus != 0) output.writeInt32(8, this.eduStatus);
        if (this.career != 0) output.writeInt32(9, this.career);
        if (this.lastTime != 0L) output.writeInt64(10, this.lastTime);
        // Writes one field-11 entry per element, preserving array order, so readFrom rebuilds the
        // same sequence.
        if (this.avator != null) for (String e : this.avator) output.writeString(11, e);
        if (this.currentPrice != 0) output.writeInt32(12, this.currentPrice);
        if (this.originalPrice != 0) output.writeInt32(13, this.originalPrice);
        if (this.accountStatus != 0) output.writeInt32(14, this.accountStatus);
        if (!this.countryCode.equals("")) output.writeString(15, this.countryCode);
        if (!this.constellation.equals("")) output.writeString(16, this.constellation);
        if (this.age != 0) output.writeInt32(17, this.age);
        if (!this.countryName.equals("")) output.writeString(18, this.countryName);
        if (this.chatCount != 0) output.writeInt32(19, this.chatCount);
        if (this.vipLevel != 0) output.writeInt32(20, this.vipLevel);
        if (this.industry != 0) output.writeInt32(21, this.industry);
        if (this.giftChatQuota != 0) output.writeInt32(22, this.giftChatQuota);
        if (this.giftCount != 0) output.writeInt32(23, this.giftCount);
        if (this.vipGuardStatus != 0) output.writeInt32(24, this.vipGuardStatus);
        if (this.vipGuardTaxi != 0) output.writeInt32(25, this.vipGuardTaxi);
        if (this.drawerBaowei != 0) output.writeInt32(26, this.drawerBaowei);
        if (this.profileBlurred != 0) output.writeInt32(27, this.profileBlurred);
        if (this.networkType != 0) output.writeInt32(28, this.networkType);
        if (this.vipCupidStatus != 0) output.writeInt32(29, this.vipCupidStatus);
        if (this.vipMallWealthStatus != 0) output.writeInt32(30, this.vipMallWealthStatus);
        if (this.vipAvatarFrames != 0) output.writeInt32(31, this.vipAvatarFrames);
        if (this.vipMallloarStatus != 0) output.writeInt32(32, this.vipMallloarStatus);
        if (this.vipBaoweiStatus != 0) output.writeInt32(33, this.vipBaoweiStatus);
        if (this.charmStatus != 0) output.writeInt32(34, this.charmStatus);
        if (this.height != 0) output.writeInt32(35, this.height);
        if (this.weight != 0) output.writeInt32(36, this.weight);
        if (this.chatCost != 0) output.writeInt32(37, this.chatCost);
        if (this.chatCostAlt != 0) output.writeInt32(38, this.chatCostAlt);
        if (this.discountType != 0) output.writeInt32(39, this.discountType);
        if (this.verifyState != 0) output.writeInt32(50, this.verifyState);
        if (this.verifyStartTime != 0L) output.writeInt64(51, this.verifyStartTime);
        if (!this.failReasons.equals("")) output.writeString(52, this.failReasons);
        if (this.state != 0) output.writeInt32(53, this.state);
        if (this.source != 0) output.writeInt32(54, this.source);
        if (this.charmScore != 0f) output.writeFloat(55, this.charmScore);
        super.writeTo(output);
    }

    /**
     * Delegates to readFrom without clearing first. Fields present in the input overwrite current
     * values, absent ones keep them, and avator entries are appended.
     */
    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    /**
     * Each case label is field number << 3 | wire type. The loop runs until readTag returns 0 at
     * the end of the input, or until an end-group tag ends it.
     */
    public Item readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // 10 = 1 << 3 | 2, so userKey is field 1, a length-prefixed string. Likewise 18 is
                // field 2 and 24 is field 3 as a varint.
                case 10:
                    this.userKey = input.readString();
                    break;
                case 18:
                    this.nickname = input.readString();
                    break;
                case 24:
                    this.gender = input.readInt32();
                    break;
                case 32:
                    this.orientation = input.readInt32();
                    break;
                case 40:
                    this.dateOfBirth = input.readInt32();
                    break;
                case 50:
                    this.province = input.readString();
                    break;
                case 58:
                    this.city = input.readString();
                    break;
                case 64:
                    this.eduStatus = input.readInt32();
                    break;
                case 72:
                    this.career = input.readInt32();
                    break;
                // 80 = 10 << 3 | 0. lastTime is read as a 64-bit varint, so values beyond the int
                // range survive.
                case 80:
                    this.lastTime = input.readInt64();
                    break;
                // getRepeatedFieldArrayLength counts how many field-11 entries follow back to
                // back, then rewinds. The array grows by that count and keeps earlier entries. For
                // example, with 2 held and 3 incoming, the new array has 5 slots and indices 2 to
                // 4 are filled.
                case 90: {
                    int n = WireFormatNano.getRepeatedFieldArrayLength(input, 90);
                    int i = this.avator == null ? 0 : this.avator.length;
                    String[] a = new String[i + n];
                    if (i != 0) System.arraycopy(this.avator, 0, a, 0, i);
                    // Stops one slot short. The readTag after each string consumes the next tag,
                    // known to be 90, while the last string is read without consuming a tag, so
                    // the outer loop's readTag sees whatever field comes next.
                    for (; i < a.length - 1; i++) {
                        a[i] = input.readString();
                        input.readTag();
                    }
                    a[i] = input.readString();
                    this.avator = a;
                    break;
                }
                case 96:
                    this.currentPrice = input.readInt32();
                    break;
                case 104:
                    this.originalPrice = input.readInt32();
                    break;
                case 112:
                    this.accountStatus = input.readInt32();
                    break;
                // 122 = 15 << 3 | 2. Tags from here on exceed 127 (130 for field 16), and readTag
                // decodes them from two bytes.
                case 122:
                    this.countryCode = input.readString();
                    break;
                case 130:
                    this.constellation = input.readString();
                    break;
                case 136:
                    this.age = input.readInt32();
                    break;
                case 146:
                    this.countryName = input.readString();
                    break;
                case 152:
                    this.chatCount = input.readInt32();
                    break;
                case 160:
                    this.vipLevel = input.readInt32();
                    break;
                case 168:
                    this.industry = input.readInt32();
                    break;
                case 176:
                    this.giftChatQuota = input.readInt32();
                    break;
                case 184:
                    this.giftCount = input.readInt32();
                    break;
                case 192:
                    this.vipGuardStatus = input.readInt32();
                    break;
                case 200:
                    this.vipGuardTaxi = input.readInt32();
                    break;
                case 208:
                    this.drawerBaowei = input.readInt32();
                    break;
                case 216:
                    this.profileBlurred = input.readInt32();
                    break;
                case 224:
                    this.networkType = input.readInt32();
                    break;
                case 232:
                    this.vipCupidStatus = input.readInt32();
                    break;
                case 240:
                    this.vipMallWealthStatus = input.readInt32();
                    break;
                case 248:
                    this.vipAvatarFrames = input.readInt32();
                    break;
                case 256:
                    this.vipMallloarStatus = input.readInt32();
                    break;
                case 264:
                    this.vipBaoweiStatus = input.readInt32();
                    break;
                case 272:
                    this.charmStatus = input.readInt32();
                    break;
                case 280:
                    this.height = input.readInt32();
                    break;
                case 288:
                    this.weight = input.readInt32();
                    break;
                case 296:
                    this.chatCost = input.readInt32();
                    break;
                case 304:
                    this.chatCostAlt = input.readInt32();
                    break;
                case 312:
                    this.discountType = input.readInt32();
                    break;
                // 400 = 50 << 3 | 0, the first of the high-numbered fields after the gap from 40
                // to 49.
                case 400:
                    this.verifyState = input.readInt32();
                    break;
                case 408:
                    this.verifyStartTime = input.readInt64();
                    break;
                case 418:
                    this.failReasons = input.readString();
                    break;
                case 424:
                    this.state = input.readInt32();
                    break;
                case 432:
                    this.source = input.readInt32();
                    break;
                // 445 = 55 << 3 | 5. Wire type 5 is fixed32, so readFloat takes exactly four
                // bytes.
                case 445:
                    this.charmScore = input.readFloat();
                    break;
                // parseUnknownField skips the field's bytes and returns true, so unknown fields
                // are dropped and parsing goes on. It returns false for an end-group tag, which
                // ends this message.
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) break;
                    return this;
            }
        }
    }
}
