/*
 * Defines a protobuf nano message that holds a Header as field 1 and, as field 2, a nested message
 * made of a string and an int32. Size computation and writing share the same presence conditions,
 * so the length prefixes of nested messages match their bytes. When a tag repeats, the nested
 * message merges into the existing instance. Unknown fields are skipped until readTag returns 0 or
 * an end-group tag appears.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ProfileStats extends MessageNano {

    public Header profile;
    public NamedScore stats;

    public ProfileStats() {
        reset();
    }

    public ProfileStats reset() {
        profile = null;
        stats = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (profile != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, profile);
        }
        if (stats != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, stats);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(final CodedInputByteBufferNano inStream) throws IOException {
        return readFrom(inStream);
    }

    @Override
    public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (profile != null) {
            output.writeMessage(1, profile);
        }
        // The nested message is written with its cached size as the length prefix, so this null
        // check must match the one in computeSerializedSize.
        if (stats != null) {
            output.writeMessage(2, stats);
        }
        super.writeTo(output);
    }

    public ProfileStats readFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                case 10:
                    if (profile == null) {
                        profile = new Header();
                    }
                    input.readMessage(profile);
                    break;
                // Tag 18 is field 2, length-delimited. When stats repeats, a later name or score
                // overwrites the earlier one, while fields absent from the later occurrence keep
                // their values.
                case 18:
                    if (stats == null) {
                        stats = new NamedScore();
                    }
                    input.readMessage(stats);
                    break;
            }
        }
    }

    public static final class NamedScore extends MessageNano {

        /**
         * Must not be null, because computeSerializedSize and writeTo call equals on it. The empty
         * string is the default and is never written.
         */
        public String name;
        public int score;

        public NamedScore() {
            reset();
        }

        public NamedScore reset() {
            name = "";
            score = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, name);
            }
            // Zero is not written. A score of 300, for example, costs 3 bytes: 1 tag byte and 2
            // varint bytes.
            if (score != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, score);
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(final CodedInputByteBufferNano inStream) throws IOException {
            return this.readFrom(inStream);
        }

        @Override
        public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (!name.equals("")) {
                output.writeString(1, name);
            }
            if (score != 0) {
                output.writeInt32(2, score);
            }
            super.writeTo(output);
        }

        /**
         * Tag 10 reads field 1 as a length-delimited string, and tag 16 reads field 2 as a varint.
         * Each new value overwrites the previous one.
         */
        public NamedScore readFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        name = input.readString();
                        break;
                    case 16:
                        score = input.readInt32();
                        break;
                }
            }
        }
    }

}
